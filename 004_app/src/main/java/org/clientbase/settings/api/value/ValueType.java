package org.clientbase.settings.api.value;

// The kind of number a setting holds
public enum ValueType {
	INTEGER
}
