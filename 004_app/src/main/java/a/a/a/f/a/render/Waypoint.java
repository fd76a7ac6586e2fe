package a.a.a.f.a.render;

public class Waypoint {
   private final int x;
   private final int y;
   private final int z;
   final WaypointsModule owner;

   public Waypoint(WaypointsModule owner, int x, int y, int z) {
      this.owner = owner;
      this.x = x;
      this.y = y;
      this.z = z;
   }

   public int getX() {
      return this.x;
   }

   public int getY() {
      return this.y;
   }

   public int getZ() {
      return this.z;
   }
}
