/*
 * Lets the user pick one disease code from a table filled from the database, either by diagnosis
 * text or by part of the code. openWithCode clears accepted, fills the table from the search field
 * and preselects the disease with the given code. It then blocks in setVisible, since the dialog
 * is document-modal. Typing in the code field runs ResetListener, which empties the search field
 * and queries again by code. The updating flag keeps that listener quiet while other handlers
 * clear the code field themselves. OK or a double-click sets accepted and disposes the dialog,
 * after which the caller reads getSelectedCode and getSelectedDiagnosis.
 */
package unnamed;

import MKB.Disease;

import examinations302.utilities.HibernateUtil;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.hibernate.Session;
import org.hibernate.Transaction;
import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import ru.medsoftpro.util.InterformListener;
import ru.medsoftpro.util.LblScrollPanel;
import ru.medsoftpro.util.table.PanelWithTable;

/**
 * Диалог выбора кода по МКБ-10
 */
@SuppressWarnings({"serial", "ConstantConditions"})
public final class
        DiagnosisSearchDialog
        extends JDialog
{
    // True only after OK or a double-click on a selected row; it is reset at each openWithCode, so
    // closing the window reports false.
    @SuppressWarnings("WeakerAccess")
    public boolean accepted;

    // Set around handlers that clear codeField from code, so ResetListener ignores those changes
    // instead of querying by an empty code and wiping the search field.
    private boolean updating = false;

    public DiagnosisSearchDialog( Window parentWindow )
    {
        // DOCUMENT_MODAL blocks input to the parent's document, and setVisible(true) returns only
        // after dispose.
        super(parentWindow, Dialog.ModalityType.DOCUMENT_MODAL);

        initComponents();
        setLocationRelativeTo(parentWindow);

        // Two columns, code and diagnosis, 50 and 460 pixels wide.
        table.createTableModel(new String[] { "Код", "Диагноз"}, new Integer[]{50, 460});
        // Single selection means getSelectedTableRow refers to at most one disease.
        table.getTable().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.getTable().getSelectionModel().addListSelectionListener(new SelectionListener());
        table.getTable().addMouseListener(new TableDoubleClickListener());
        // Routes the code field's change notifications to ResetListener, which reloads the table
        // by code.
        this.codeField.listener = new ResetListener();
    }

    /**
     * Обновляет таблицу по строке поиска, выделяет строку с указанным кодом
     * (если код задан) и открывает диалог.
     */
    @SuppressWarnings("WeakerAccess")
    public final void
            openWithCode( String kd )
    {
        // Cleared before showing so that an acceptance from an earlier opening does not carry
        // over.
        this.accepted = false;

        refreshTable();

        // Пытаемся выделить строку с выбранным кодом
        if (kd != null)
        {
            // The disease is looked up by code and handed to setSelectedRow, so the table can
            // select the matching row among those refreshTable just loaded.
            Disease d = ExaminationDao.findDiagnosisByKd(kd);
            this.table.setSelectedRow(d);
        }

        // Returns once OK, a double-click or the close button has disposed the dialog.
        setVisible(true);
    }

    /**
     * Заполняет таблицу данными из БД, соответствующими введенному пользователем в строку поиска
     * поисковому запросу.
     */
    private void
            refreshTable()
    {
        this.table.updateTable(ExaminationDao.findDiagnoses(this.searchField.getText().trim()));
    }

    /**
     * Заполняет таблицу диагнозами, код которых содержит текст из поля ввода кода.
     */
    private void
            refreshTableByCode()
    {
        String text = this.codeField.getText();
        // Runs its own query in a fresh Hibernate session and transaction instead of going through
        // ExaminationDao.
        Session session = HibernateUtil.openSession();
        Transaction transaction = null;
        List list;
        try
        {
            transaction = session.beginTransaction();
            // An empty code field lists every disease ordered by code. Otherwise the text is
            // wrapped as %text%, so "J1" matches any code containing J1, such as J10 or J18.0.
            if (text.equals(""))
                list = session.createQuery("select disease from Disease as disease order by disease.kd").list();
            else
                list = session.createQuery("select disease from Disease as disease where disease.kd like :kd order by disease.kd")
                        .setParameter("kd", "%" + text + "%").list();
            transaction.commit();
        }
        catch (RuntimeException e)
        {
            // A failed query rolls back the transaction if it is still active and rethrows, so the
            // table keeps its previous rows.
            if (transaction != null && transaction.isActive())
                transaction.rollback();
            throw e;
        }
        // Reached only after a successful commit, so the table changes only when the query
        // succeeded.
        this.table.updateTable(list);
    }

    /**
     * Возвращает выбранный в таблице код без оконечной звездочки
     * или пустую строку, если ничего не выбрано.
     */
    @SuppressWarnings("WeakerAccess")
    public final String
            getSelectedCode()
    {
        // Gives an empty string rather than null when nothing is selected.
        if (this.table.getSelectedTableRow() == null)
            return "";

        // For example, a stored code "K29*" is returned as "K29".
        String kd = ((Disease)this.table.getSelectedTableRow()).getKd();

        // Оконечная звездочка в коде отбрасывается
        if (kd.endsWith("*"))
            kd = kd.substring(0, kd.length()-1);

        return kd;
    }

    /**
     * Возвращает текстовое описание кода, выбранного в таблце
     */
    @SuppressWarnings("WeakerAccess, SameReturnValue")
    public final String
            getSelectedDiagnosis()
    {
         // Like getSelectedCode, this gives an empty string when no row is selected.
         if (this.table.getSelectedTableRow() == null)
            return "";

        return ((Disease)this.table.getSelectedTableRow()).getDiagnosis();
    }

    private void initComponents()
    {//GEN-BEGIN:initComponents
        this.okButton = new JButton();
        this.codeLabel = new JLabel();
        this.searchField = new JTextField();
        this.separator = new JSeparator();
        this.diagnosisLabel = new JLabel();
        this.refreshButton = new JButton();
        this.codeField = new CodeField();
        this.descriptionPanel = new LblScrollPanel();
        this.table = new PanelWithTable();
        this.searchButton = new JButton();

        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setTitle("Международная классификация болезней МКБ-10");
        setMinimumSize(new Dimension(615, 605));
        setPreferredSize(new Dimension(615, 605));
        getContentPane().setLayout(new AbsoluteLayout());

        this.okButton.setFont(new Font("Tahoma", 0, 12));
        this.okButton.setText("OK");
        this.okButton.setMinimumSize(new Dimension(90, 23));
        this.okButton.setName("BTN_OK");
        this.okButton.setPreferredSize(new Dimension(90, 23));
        this.okButton.addActionListener(new ActionListener()
        {
            @Override
            public final void actionPerformed(ActionEvent evt)
            {
                // accepted is set before dispose, so the caller sees it as soon as the modal wait
                // ends.
                accepted = true;
                dispose();
            }
        });
        getContentPane().add(this.okButton, new AbsoluteConstraints(370, 530, 220, -1));

        this.codeLabel.setFont(new Font("Tahoma", 0, 12));
        this.codeLabel.setText("Код МКБ");
        getContentPane().add(this.codeLabel, new AbsoluteConstraints(10, 10, -1, 20));

        this.searchField.setFont(new Font("Tahoma", 0, 12));
        this.searchField.setMinimumSize(new Dimension(260, 21));
        this.searchField.setName("TXT_SEARCH");
        this.searchField.setPreferredSize(new Dimension(260, 21));
        this.searchField.addActionListener(new ActionListener()
        {
            @Override
            public final void actionPerformed(ActionEvent evt)
            {
                // Pressing Enter clears the code field under the updating guard, so the table is
                // filtered by diagnosis text alone.
                updating = true;

                codeField.setText("");
                refreshTable();

                updating = false;
            }
        });

        this.searchField.addKeyListener(new KeyAdapter()
        {
            @Override
            public final void keyPressed(KeyEvent evt)
            {
            }
        });

        getContentPane().add(this.searchField, new AbsoluteConstraints(310, 10, 220, -1));

        this.separator.setMinimumSize(new Dimension(450, 10));
        this.separator.setPreferredSize(new Dimension(400, 10));
        getContentPane().add(this.separator, new AbsoluteConstraints(10, 520, 580, -1));

        this.diagnosisLabel.setFont(new Font("Tahoma", 0, 12));
        this.diagnosisLabel.setText("Найти по диагнозу");
        getContentPane().add(this.diagnosisLabel, new AbsoluteConstraints(190, 10, -1, 20));

        this.refreshButton.setFont(new Font("Tahoma", 0, 12));
        this.refreshButton.setIcon(new ImageIcon(getClass().getResource("/examinations302/res/images/refresh.png")));
        this.refreshButton.setPreferredSize(new Dimension(85, 22));
        this.refreshButton.addActionListener(new ActionListener()
        {
            @Override
            public final void actionPerformed(ActionEvent evt)
            {
                // Resets both filters and reloads, which passes an empty string to findDiagnoses.
                updating = true;

                searchField.setText("");
                codeField.setText("");
                refreshTable();

                updating = false;
            }
        });

        getContentPane().add(this.refreshButton, new AbsoluteConstraints(560, 9, 30, 23));
        getContentPane().add(this.codeField, new AbsoluteConstraints(70, 10, 100, -1));
        getContentPane().add(this.descriptionPanel, new AbsoluteConstraints(10, 440, 580, 70));
        getContentPane().add(this.table, new AbsoluteConstraints(10, 40, 580, 390));

        this.searchButton.setFont(new Font("Tahoma", 0, 12));
        this.searchButton.setIcon(new ImageIcon(getClass().getResource("/examinations302/res/images/small_binoculars.png")));
        this.searchButton.setPreferredSize(new Dimension(85, 22));
        this.searchButton.addActionListener(new ActionListener()
        {
            @Override
            public final void actionPerformed(ActionEvent evt)
            {
                codeField.setText("");
                refreshTable();
            }
        });

        getContentPane().add(this.searchButton, new AbsoluteConstraints(530, 9, 30, 23));

        pack();
    }//GEN-END:initComponents

    private JButton okButton;
    private PanelWithTable table;
    private JButton refreshButton;
    private JLabel diagnosisLabel;
    private JTextField searchField;
    private JLabel codeLabel;
    private CodeField codeField;
    private JButton searchButton;
    private LblScrollPanel descriptionPanel;
    private JSeparator separator;

    /**
     * Этот класс отвечает за обновление данных в таблице при изменении текста
     * в поле ввода кода.
     */
    final class ResetListener
            implements InterformListener
    {
        @Override
        public final void action(Object source)
        {
            // Skips the changes made by the dialog's own handlers while updating is set.
            if (updating)
                return;

            // В диалоге не должно оставаться текста в поле, когда уже введен код
            if (!searchField.getText().trim().isEmpty())
                searchField.setText("");

            // Queries again from codeField's text, so each reported change replaces the table
            // contents.
            refreshTableByCode();
        }
    }

    /**
     * Листенер, подтверждающий выбор двойным кликом.
     */
    final class TableDoubleClickListener
                extends MouseAdapter
    {
        @Override
        public final void mouseClicked(MouseEvent e)
        {
            // Only a double-click confirms; a single click just changes the selection.
            if (e.getClickCount() != 2)
                return;

            // -1 means no row is selected, so a double-click on empty space does not accept.
            if (table.getSelectedRow() == -1)
                return;

            accepted = true;
            dispose();
        }
    }

    /**
     * Листенер для выбранного диагноза
     */
    final class SelectionListener
            implements ListSelectionListener
    {
        @Override
        public final void valueChanged(ListSelectionEvent e)
        {
            // With code K29 and diagnosis Gastritis selected, the panel shows "<html><b>K29</b> -
            // Gastritis</html>". With no selection both getters return "", which leaves only the
            // dash.
            StringBuilder sb = new StringBuilder(80);
            sb.append("<html><b>").append(getSelectedCode()).append("</b> - ").append(getSelectedDiagnosis()).append("</html>");

            descriptionPanel.setText(sb.toString());
        }
    }
}
