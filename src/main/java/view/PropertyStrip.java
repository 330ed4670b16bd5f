/*
 * Builds one row of four fixed-size text fields laid out left to right and fills each through its
 * own setter. The add order in the constructor fixes each field's child index, so code that reads
 * the fields by index depends on that order.
 */
package view;

import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * パラメータ1件を表示・編集する帯。部品0～3はそれぞれ型、名前、値、コメントのテキスト・フィールド。
 */
public class PropertyStrip extends JPanel {

    private final JTextField typeField = createField(55);
    private final JTextField nameField = createField(80);
    private final JTextField valueField = createField(65);
    private final JTextField commentField = createField(170);

    public PropertyStrip() {
        // A 4-pixel horizontal gap and no vertical gap keep the fields close together within the
        // strip.
        setLayout(new FlowLayout(FlowLayout.LEFT, 4, 0));
        add(typeField);
        add(nameField);
        add(valueField);
        add(commentField);
    }

    private static JTextField createField(int width) {
        JTextField field = new JTextField();
        // Only the preferred width differs between fields; all are 22 pixels high, and FlowLayout
        // sizes each field from this preferred size.
        field.setPreferredSize(new Dimension(width, 22));
        return field;
    }

    public void setType(String type) {
        typeField.setText(type);
    }

    /**
     * This overrides Component.setName, so it puts the text into the name field and leaves the
     * panel's own component name unchanged.
     */
    @Override
    public void setName(String name) {
        nameField.setText(name);
    }

    public void setValue(String value) {
        valueField.setText(value);
    }

    public void setComment(String comment) {
        commentField.setText(comment);
    }
}
