package a.a.a.f.a.render;

public class NumberSetting extends Setting {

   private final Number maxValue;
   private final Number minValue;
   private boolean bounded;
   final WaypointsModule owner;


   public final Number getMaxValue() {
      return this.maxValue;
   }

   public final Number getMinValue() {
      return this.minValue;
   }

   public void setClampedValue(Number number) {
      if(this.bounded) {
         if(number instanceof Integer) {
            if(((Integer) number).intValue() > this.maxValue.intValue()) {
               number = this.maxValue;
            } else if(((Integer) number).intValue() < this.minValue.intValue()) {
               number = this.minValue;
            }
         } else if(number instanceof Float) {
            if(((Float) number).floatValue() > this.maxValue.floatValue()) {
               number = this.maxValue;
            } else if(((Float) number).floatValue() < this.minValue.floatValue()) {
               number = this.minValue;
            }
         } else if(number instanceof Double) {
            if(((Double) number).doubleValue() > this.maxValue.doubleValue()) {
               number = this.maxValue;
            } else if(((Double) number).doubleValue() < this.minValue.doubleValue()) {
               number = this.minValue;
            }
         } else if(number instanceof Long) {
            if(((Long) number).longValue() > this.maxValue.longValue()) {
               number = this.maxValue;
            } else if(((Long) number).longValue() < this.minValue.longValue()) {
               number = this.minValue;
            }
         } else if(number instanceof Short) {
            if(((Short) number).shortValue() > this.maxValue.shortValue()) {
               number = this.maxValue;
            } else if(((Short) number).shortValue() < this.minValue.shortValue()) {
               number = this.minValue;
            }
         } else if(number instanceof Byte) {
            if(((Byte) number).byteValue() > this.maxValue.byteValue()) {
               number = this.maxValue;
            } else if(((Byte) number).byteValue() < this.minValue.byteValue()) {
               number = this.minValue;
            }
         }
      }

      this.value = number;
   }

   public NumberSetting(WaypointsModule owner, Number value, Number minValue, Number maxValue, String ... names) {
      super(owner, value, names);
      this.owner = owner;
      this.bounded = true;
      this.minValue = minValue;
      this.maxValue = maxValue;
   }

   public NumberSetting(WaypointsModule owner, Number number, String ... names2) {
      super(owner, number, names2);
      this.owner = owner;
      this.bounded = false;
      this.maxValue = minValue = null;
   }

   @Override
   public void setValue(Object object) {
      this.setClampedValue((Number)object);
   }

}
