package app.module;

public class StringValue {
    private String value = "";

    public String getValue() {
        return this.value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public StringValue(String value) {
        this.value = value;
    }
}
