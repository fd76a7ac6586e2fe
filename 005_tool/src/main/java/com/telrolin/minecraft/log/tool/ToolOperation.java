package com.telrolin.minecraft.log.tool;

/**
 * Enum of supported file operations.
 */
public enum ToolOperation {
    /** Read contents of a file */
    READ_LOG_FILE,
}
