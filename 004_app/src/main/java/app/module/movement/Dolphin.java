package app.module.movement;

import app.client.core.module.Category;
import app.client.core.module.Module;
import app.client.core.module.ModuleType;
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
