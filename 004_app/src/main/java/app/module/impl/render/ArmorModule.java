package app.module.impl.render;

// The armor HUD flag under the name the module manager registers
public class ArmorModule extends a.a.a.f.a.render.ArmorHud {
}
