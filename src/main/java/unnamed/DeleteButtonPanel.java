/*
 * A white panel holding one icon button. Pressing the button calls the listener given to the
 * constructor, or does nothing when the no-argument constructor was used. initComponents builds
 * the button and its GridBag layout before the listener field is assigned, and the click handler
 * reads the field only at click time.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;

import ru.medsoftpro.util.InterformListener;

/**
 * Панель с кнопкой удаления записи
 */
public final class DeleteButtonPanel extends JPanel {
    
    // Компонент
    private JButton deleteButton;
    
    // Слушатель событий от кнопок
    private InterformListener listener = null;
    
    /** Конструктор */
    public DeleteButtonPanel(InterformListener obl) {
        // The click handler reads listener only when the button is pressed, so assigning it after
        // initComponents still takes effect for every click.
        initComponents();
        listener = obl;
    }
    
    /** Конструктор с пустым слушателем */
    public DeleteButtonPanel() {
        // listener stays null here, so clicks on the button have no effect.
        initComponents();
    }
    
    // Инициализация компонентов формы
    private void initComponents() {
        deleteButton = new JButton();
        
        setBackground(new Color(255, 255, 255));
        this.setMinimumSize(new Dimension(20, 21));
        this.setPreferredSize(new Dimension(20, 21));
        setLayout(new GridBagLayout());

        deleteButton.setIcon(new ImageIcon(getClass().getResource("/examinations302/res/images/delete16.png"))); // NOI18N
        deleteButton.setMinimumSize(new Dimension(25, 25));
        deleteButton.setName("BTN_DATE_CREATE"); // NOI18N
        deleteButton.setPreferredSize(new Dimension(25, 25));
        deleteButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                if (listener != null) {
                    // The listener receives null instead of the ActionEvent, so nothing in the
                    // argument tells it which panel's button fired.
                    listener.action(null);
                }
            }
        });
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        // The button asks for its 25 px preferred height minus 3, that is 22 px, plus the 1 px
        // bottom inset below.
        gridBagConstraints.ipady = -3;
        gridBagConstraints.insets = new Insets(0, 0, 1, 0);
        add(deleteButton, gridBagConstraints);
    }
}
