package app.module;

import app.client.Client;
import app.client2.PlayerState;
import app.client2.ConfigManager;

import app.module.movement.SpeedModule;

import java.util.ArrayList;

public class ModuleManager {
    public ArrayList modules = new ArrayList();

    private module.impl.HudModule hudModule;
    private a.a.a.f.a.render.XRayModule xRay;
    private app.module.chat.ChatSpammer chatSpammer;
    private app.module.movement.Flight flight;
    private app.module.movement.Blink blink;
    
    public app.module.movement.Blink getBlink() {
        return this.blink;
    }

    public app.module.movement.Flight getFlight() {
        return this.flight;
    }

    public app.module.chat.ChatSpammer getChatSpammer() {
        return this.chatSpammer;
    }

    public module.impl.HudModule getHudModule() {
        return this.hudModule;
    }

    public a.a.a.f.a.render.XRayModule getXRay() {
        return this.xRay;
    }

    public boolean isModuleEnabled(ModuleType type) {
        for (Object m : this.modules) {
            Module module = (Module) m;

            if (module.getType().equals(type) && module.isEnabled()) {
                return true;
            }
        }

        return false;
    }

    public int getKeyBind(ModuleType type) {

        for (Object m : Client.getInstance().getModuleManager().modules) {
            Module module = (Module) m;

            if (module.getType() == type) {
                return module.getKeyBind();
            }
        }

        return 0;
    }

    public void setKeyBind(ModuleType type, int bind) {

        for (Module module : (ArrayList<Module>) Client.getInstance().getModuleManager().modules) {
            if (module.getType() == type) {
                module.setKeyBind(bind);
            }
        }
    }

    public void registerModule(Module module) {
    	boolean load = true;
    	
    	if(module.getType() == ModuleType.Gui){
    		load = false;
    	}
    	
    	if(module.getType() == ModuleType.Hud){
    		load = false;
    	}
        
         try {
        	if(load) {
	        	module.setKeyBind(Integer.valueOf(ConfigManager.getValue(module.getName().toLowerCase().replace(" ", "_") + "_bind", String.valueOf(module.getKeyBind()))));
	        	boolean b = ConfigManager.getValue(module.getName().toLowerCase().replace(" ", "_") + "_state", "false").equals("true");
	        	
	        	if(b) {
	        		module.setEnabled(true);
	        	}
        	}
        } catch(Exception e) {
        	module.setKeyBind(-1);
        	module.setEnabled(false);
        	e.printStackTrace();
        }

        this.modules.add(module);
    }
    
    public void registerAll() {
    	this.hudModule = new module.impl.HudModule();
        this.blink = new app.module.movement.Blink();
        this.xRay = new a.a.a.f.a.render.XRayModule();
        this.chatSpammer = new app.module.chat.ChatSpammer();
        this.flight = new app.module.movement.Flight();

        registerModule(this.hudModule);
        registerModule(new app.module.impl.movement.AirWalk());
        registerModule(new app.module.effects.NoHurtcam());
        registerModule(new app.module.chat.FancyChat());
        registerModule(new a.a.a.f.a.world.FastBreakModule());
        registerModule(new app.module.chat.MuteIRC());
        registerModule(new module.auto.AutoRespawnModule());
        registerModule(new app.module.impl.render.ArmorModule());
        registerModule(new module.auto.AutoArmorModule());
        registerModule(new a.a.a.f.a.render.NoPlayers());
        registerModule(new a.a.a.f.a.world.FastBuildModule());
        registerModule(new app.module.player.AntiAfkModule());
        registerModule(new app.module.combat.Reach());
        registerModule(new app.module.movement.AntiSlowdown());
        registerModule(new a.a.a.f.a.render.Projectiles());
        registerModule(new app.module.movement.StepModule());
        registerModule(new a.a.a.f.a.render.WaypointsModule());
        registerModule(new a.a.a.f.a.render.FullBright());
        registerModule(new app.module.movement.FastLadders());
        registerModule(new a.a.a.f.a.render.PlayerEsp());
        registerModule(new app.module.movement.SafeWalkModule());
        registerModule(new app.module.movement.SpiderModule());
        registerModule(this.flight);
        registerModule(new app.module.movement.SprintModule());
        registerModule(this.blink);
        registerModule(new a.a.a.f.a.render.MobEsp());
        registerModule(new app.module.combat.Criticals());
        registerModule(new app.module.combat.TriggerBot());
        registerModule(new a.a.a.f.a.render.ItemEsp());
        registerModule(new app.module.player.RegenModule());
        registerModule(new app.module.movement.Dolphin());
        registerModule(new a.a.a.f.a.render.ChestEsp());
        registerModule(new a.a.a.f.a.render.NameTags());
        registerModule(new a.a.a.f.a.render.NoWeather());
        registerModule(new app.module.movement.NoPush());
        registerModule(new app.module.chat.MuteChat());
        registerModule(new app.module.movement.Freecam());
        registerModule(new module.auto.ChestStealModule());
        registerModule(new app.module.movement.WaterJumpModule());
        registerModule(new app.module.player.AntiFireModule());
        registerModule(new app.module.player.AntiPotionModule());
        registerModule(new a.a.a.f.a.world.WorldEditNukerModule());       
        registerModule(new app.module.effects.NoNetherPortal());
        registerModule(new app.module.player.HackerDetectorModule());
        registerModule(new app.module.effects.NoScoreboard());
        registerModule(new app.module.movement.Jetpack());
        registerModule(new app.module.player.PlayerNotifierModule());
        registerModule(new app.module.chat.NameProtect());
        registerModule(new app.module.movement.NoFall());
        registerModule(new app.module.chat.PlayerChatMute());
        registerModule(new app.module.movement.BunnyJump());
        registerModule(this.chatSpammer);
        registerModule(new app.module.chat.ChatObfuscator());
        registerModule(new app.module.chat.ColorCodes());
        registerModule(new app.module.player.UpsideDownModule());
        registerModule(new module.auto.AutoFishModule());
        registerModule(new module.impl.ActiveModsModule());
        registerModule(this.xRay);
        registerModule(new a.a.a.f.a.render.HealthNametags());
        registerModule(new app.module.movement.PhaseModule());
        registerModule(new app.module.movement.Jesus());
        registerModule(new app.module.effects.AntiBlind());
        registerModule(new module.auto.AutoEatModule());
        registerModule(new app.module.movement.ExtraElytra());
        registerModule(new app.module.player.DerpModule());
        registerModule(new module.auto.AutoPotionModule());
        registerModule(new a.a.a.f.a.render.ArmorHud());
        registerModule(new module.auto.AutoSoupModule());
        SpeedModule aACSpeed = new SpeedModule();
        aACSpeed.onReset();
        registerModule(aACSpeed);
        registerModule(new module.auto.AutoToolModule());
        registerModule(new app.module.combat.KillAura());
        registerModule(new a.a.a.f.a.render.Tracer());
        registerModule(new module.impl.GuiModule());
        registerModule(new a.a.a.f.a.world.NukerModule());
        
        PlayerState.getInstance().initialized = true;
    }

    public ArrayList getModules() {
        return modules;
    }

    public Module getModule(Class cls) {
        for (Object o : this.getModules()) {
            Module module = (Module) o;

            if (module.getClass() == cls) {
                return module;
            }
        }

        return null;
    }

    public void setModuleState(String name, boolean state) {

    	for (Object m : this.modules) {
            Module module = (Module) m;

            if (module.getName().equalsIgnoreCase(name.trim())) {
                module.setState(state);
                return;
            }
        }

    }

    public void toggleModule(ModuleType type) {

        for (Module module : (ArrayList<Module>) this.getModules()) {
            if (module.getType() == type) {
                module.toggle();
            }
        }

    }

}
