package unnamed;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JComboBox;
import javax.swing.text.JTextComponent;

/**
 * Автокомплитный комбобокс
 */
public final class AutoCompleteComboBox extends JComboBox {
    
    /**
     * Stays null until setItems is called; keyReleased throws while it is null.
     */
    private List<String> items = null;
    
    /** Constructor */
    public AutoCompleteComboBox() {
	// Конструктор по умолчанию
	super();
        
	// Добавляем обработчик нажатия кнопок на создаваемый КБ
	this.getEditor().getEditorComponent().addKeyListener(
            new KeyHandler()
        );
        
        // Устанавливаем редактируемость
        this.setEditable(true);
    }

    /** Устанавливает биндящийся список значений */
    public final void setItems(List<String> arg) {
	// The list is kept by reference, not copied, so later changes to the caller's list are used by
	// the next filtering keystroke.
	this.items = arg;
	// Заполняем начальный список
	this.fillItems(this.items);
	// Сбрасываем выделение
	this.setSelectedItem(null);
    }

    /** Заполняет список из заданной коллекции */
    private void fillItems(List<String> arg) {
	// Очищаем список
	this.removeAllItems();
	// Пополняем его из переданной коллекции
	for (String obj : arg)
            this.addItem(obj);
	// Закрываем список опций
	this.setPopupVisible(false);
    }

    /** Позволяет изменить содержимое текстового поля */
    public final void setText(String txt) {
	// The cast assumes the editor component is a JTextComponent; a different editor would throw
	// ClassCastException here and in getText.
	final JTextComponent tc = (JTextComponent) this
		.getEditor().getEditorComponent();
	tc.setText(txt);
    }

    /** Возвращает текущее содержимое текстового поля. */
    public final String getText() {
	final JTextComponent tc = (JTextComponent) this
		.getEditor().getEditorComponent();
	return tc.getText();
    }
    
    final class KeyHandler implements KeyListener {
        
        /**
         * Alias for the enclosing combo box, whose items and editor the handler reads.
         */
        private AutoCompleteComboBox owner = AutoCompleteComboBox.this;
        
        @Override
        public final void keyTyped(KeyEvent e) {}
        
        @Override
        public final void keyPressed(KeyEvent e) {}
        
        @Override
        public final void keyReleased(KeyEvent e) {
            // Проверяем, что список значений передан
            if (owner.items == null)
                throw new RuntimeException("Класс неинициализирован. Не передан список.");

            // Проверяем, что была нажата нужная клавиша
            // Не реагируем, если пользователь не продолжает писать
            Pattern p = Pattern.compile("[А-яа-я]");
            Matcher m = p.matcher(
                Character.toString(e.getKeyChar())
            );
            // Only Cyrillic letters, Backspace, Delete and Space trigger filtering; arrows, Enter
            // and Latin letters leave the list untouched, so popup navigation keeps working.
            if (m.matches() || e.getKeyCode() == KeyEvent.VK_BACK_SPACE
                    || e.getKeyCode() == KeyEvent.VK_DELETE
                    || e.getKeyCode() == KeyEvent.VK_SPACE) {

            } else return;

            // Берем текущее содержимое поля
            String editorContent = (String)owner.getEditor().getItem();

            // Отбираем элементы, начинающиеся с введённого текста
            List<String> temp;
            // Whitespace-only text counts as empty: the full list is restored and the editor is
            // cleared.
            if (editorContent.trim().isEmpty()) {
                temp = null;
            } else {
                temp = new ArrayList<>();
                for (String item : owner.items) {
                    // Matching is a case-insensitive prefix test, e.g. "ив" selects "Иванов" but
                    // not "Сиваков".
                    if (item.toLowerCase()
                            .startsWith(editorContent.toLowerCase()))
                        temp.add(item);
                }

            }

            // Если temp=null, то нужно заполнить весь список.
            // Это происходит, когда поле пустое
            if (temp == null) {
                // Возвращаем список
                owner.fillItems(owner.items);
                // Очищаем поле редактора
                owner.getEditor().setItem("");
                return;
            }
                
            // Заполняем список подходящими элементами
            owner.fillItems(temp);

            // Сбрасываем выделение
            owner.setSelectedIndex(-1);
            // Возвращаем старое значение поля
            JTextComponent tc = (JTextComponent) owner.getEditor().getEditorComponent();
            // Refilling and resetting the selection change the editor text, so the typed text has
            // to be put back afterwards.
            tc.setText(editorContent);

            // Убираем выпадающий список, если нет совпадений
            if (temp.isEmpty())
                owner.setPopupVisible(false);
            else
                owner.setPopupVisible(true);
        }
    }
}
