package app.module.movement;

import app.module.Category;
import app.module.Module;
import app.module.ModuleType;
import app.client2.ClientAccess;

public class Dolphin extends Module {

    public Dolphin() {
        super("Dolphin", "", -1, Category.MOVEMENT, ModuleType.Dolphin, null);
    }
    
    @Override
    public void onMotion(net.minecraft.client.b.c_2 event) {

        if(!this.isEnabled())
            return;

        if(ClientAccess.getInstance().getPlayer().av() ||
           (ClientAccess.getInstance().getPlayer().aq() && !ClientAccess.getInstance().getPlayer().N())) {
            ClientAccess.getInstance().getPlayer().z_2 = 0;
        }
        
        super.onMotion(event);

    }

}
