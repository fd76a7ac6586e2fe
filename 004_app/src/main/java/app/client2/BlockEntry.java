package app.client2;

import net.minecraft.t.b.b_2;

// A block found by a scan: its id and where it is
public class BlockEntry {

	private final int id;
	private final b_2 pos;

	public BlockEntry(int id, b_2 pos)
	{
		this.id = id;
		this.pos = pos;
	}

	public int getId()
	{
		return id;
	}

	public b_2 getPos()
	{
		return pos;
	}
}
