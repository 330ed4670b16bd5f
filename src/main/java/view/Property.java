/*
 * Holds one parameter as a plain mutable bean: a name, a type label, a value of the generic type
 * and a comment. Every field starts null and changes only through its setter.
 */
package view;

/**
 * Property.ini の1項目：名前、型、値、コメント。
 */
public class Property<T> {

    private String name;
    private String type;
    private T value;
    private String comment;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
