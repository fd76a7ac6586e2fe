package a.a.a.f.a.render;

public class Setting   {

    private final String[] names;
    protected Object value;
    final WaypointsModule owner;

    public final String[] getNames() {
        return this.names;
    }

    public Object getValue() {
        return this.value;
    }

    public void setValue(Object object) {
        this.value = object;
    }

    public Setting(WaypointsModule owner, Object object, String ... names2) {
        this.owner = owner;
        this.value = object;
        this.names = names2;
    }

}
