/*
 * A read-only, scrollable pane that renders HTML fragments. The content field keeps the raw body
 * text. setText replaces that text and appendText extends it, and each then wraps the full text in
 * a fixed head with a 12pt Tahoma body style and replaces the pane's whole document. Each call
 * then scrolls back to the top.
 */
package unnamed;

import java.awt.Color;
import java.awt.Font;

import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

/**
 * Панель для вывода html-текста
 */
public final class HtmlTextPanel extends JPanel {
    
    private JScrollPane scrollPane;
    private JTextPane textPane;
    
    /**
     * Starts empty so that a first appendText concatenates onto "" and not onto "null".
     */
    private String content = "";
    
    /** Creates new form HtmlTextPanel */
    public HtmlTextPanel() {
        initComponents();
        // Устанавливаем тип содержимого
        textPane.setContentType("text/html");
    }
    
    /** Перезаписывает текст */
    public final void setText(String txt) {
        content = txt;
        // The whole document is rebuilt from content on every call. Because the content type is
        // text/html, the tags in txt are rendered rather than shown as text.
        textPane.setText("<head>" +
                "<style type='text/css'> body {font: 12pt Tahoma;} </style>" +
                "</head><body>" +
                content + "</body></html>");
        // Устанавливаем курсор на 0 позицию вертикального скрола
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // The reset is queued with invokeLater so that it runs after the event-thread work
                // caused by replacing the document, and is not undone by it.
                scrollPane.getVerticalScrollBar().setValue(0);
            }
        });
    }
    
    /** Добавляет текст */
    public final void appendText(String txt) {
        // Appending rebuilds the document from the accumulated text; for example,
        // setText("<b>A</b>") followed by appendText("B") gives the body "<b>A</b>B". The view
        // still returns to the top, not to the new text.
        content = content + txt;
        textPane.setText("<head>" +
                "<style type='text/css'> body {font: 12pt Tahoma;} </style>" +
                "</head><body>" +
                content + "</body></html>");
        // Устанавливаем курсор на 0 позицию вертикального скрола
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                scrollPane.getVerticalScrollBar().setValue(0);
            }
        });
    }
    
    // Инициализация компонентов формы
    private void initComponents() {
        scrollPane = new JScrollPane();
        textPane = new JTextPane();
        
        textPane.setEditable(false);
        textPane.setBackground(new Color(254, 254, 254));
        // With HTML content, the rendered text takes its font from the inline body style in
        // setText rather than from this component font.
        textPane.setFont(new Font("Tahoma", 0, 12));
        scrollPane.setViewportView(textPane);

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // The scroll pane starts at 568 by 200 px and can grow in both directions up to
        // Short.MAX_VALUE.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 568, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 200, Short.MAX_VALUE)
        );
    }
}
