package module.impl;

import java.util.ArrayList;

public class ModuleList {
	public ArrayList modules;

	public ModuleList() {
		modules = new ArrayList();
	}
}
