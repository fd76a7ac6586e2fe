package a.a.a.f.a.render;

import java.util.Iterator;

import app.module.Category;
import app.module.Module;
import app.module.ModuleType;
import app.client2.ClientAccess;
import app.client.render.TracerRender;

public class Tracer extends Module {

	public Tracer() {
	    super("Tracer", "", -1, Category.RENDER,
				ModuleType.Tracer, null);

	}
	
	@Override
	public void onRender() {
		if (!this.isEnabled()) {
			return;
		} else {
			
			  for(Iterator iterator = ClientAccess.getInstance().getMinecraft().theWorld.c.iterator(); iterator.hasNext();) {
		            Object obj = iterator.next();
		            if(obj instanceof net.minecraft.g.g.a_2 && !((net.minecraft.g.a_2)obj).fd_()
		                .equals(ClientAccess.getInstance().getMinecraft().getSession().c())) {
		                TracerRender.drawTracer((net.minecraft.g.a_2)obj, 0);
		            }
		        }
			
		}

		super.onRender();
	}
}
