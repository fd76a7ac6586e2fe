package app.module;

public enum Category {
	EFFECTS, CHAT, COMBAT, WORLD, PLAYER, RENDER, MOVEMENT, AUTO, GUI, GENERAL
}
