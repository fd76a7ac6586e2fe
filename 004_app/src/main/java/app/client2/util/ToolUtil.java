package app.client2.util;

import net.minecraft.a.a_2;
import net.minecraft.j.bi;

public class ToolUtil {

	// How fast the stack breaks the block: 1 for no tool, more for the right tool
	public static float getBreakSpeed(a_2 block, bi stack)
	{
		return stack.a(block);
	}
}
