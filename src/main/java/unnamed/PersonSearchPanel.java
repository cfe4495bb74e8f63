/*
 * Swing panel for finding people, listing them in a paged navigate table, and starting add, edit
 * or delete. The trimmed search text goes to ExaminationDao, which builds an HQL query and a
 * matching count that the table loads through a Hibernate session provider. Add and edit are not
 * done here: they send codes 100 and 101 to the InterformListener, and the host pushes results
 * back through addRow and updateRow. Delete marks the person as deleted and saves, then removes
 * the row. Selection changes drive the enabled state of edit, delete and the host's select button.
 */
package unnamed;

import examinations302.entities.Person;
import examinations302.entities.forTable.PersonForTable;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import ru.medsoftpro.util.InterformListener;
import ru.medsoftpro.util.SUtil;
import ru.medsoftpro.util.table.PanelNavigateTable2;
import ru.medsoftpro.util.table.TableRow;

public final class PersonSearchPanel extends JPanel
{

	/**
	 * Forwards every selection change of the table to updateButtons, so the buttons follow the
	 * current selection.
	 */
	final class SelectionListener implements ListSelectionListener
	{
		private PersonSearchPanel owner;
		SelectionListener()
		{
			this.owner = PersonSearchPanel.this;
		}

		@Override
		public final void valueChanged(final ListSelectionEvent e)
		{
			owner.updateButtons();
		}
	}
	private final InterformListener listener;
	/**
	 * Button owned by the enclosing window; this panel only enables or disables it.
	 */
	private final JButton selectButton;
	private Window parentWindow;
	private JButton addButton;
	private JButton deleteButton;
	private JButton editButton;
	private JButton refreshButton;
	private JButton searchButton;
	private JLabel hintLabel;
	private JSeparator separator;
	private PanelNavigateTable2 table;
	private JTextField searchField;

	public PersonSearchPanel(final Window parent, final InterformListener observer, final JButton cancel, final JButton select)
	{

		hintLabel = new JLabel();
		searchButton = new JButton();
		addButton = new JButton();
		editButton = new JButton();
		searchField = new JTextField();
		deleteButton = new JButton();
		separator = new JSeparator();
		refreshButton = new JButton();
		table = new PanelNavigateTable2();

		// Fixed 700×480 size with AbsoluteLayout: each component is placed by pixel coordinates in
		// its AbsoluteConstraints.
		this.setMinimumSize(new Dimension(700, 480));
		this.setPreferredSize(new Dimension(700, 480));
		this.setLayout(new AbsoluteLayout());

		hintLabel.setFont(new Font("SansSerif", 0, 16));
		hintLabel.setText("Выберите из списка или введите нового");
		this.add(hintLabel, new AbsoluteConstraints(0, 10, 500, 26));

		searchButton.setIcon(new ImageIcon(this.getClass().getResource("/examinations302/res/images/personSearch_18.png")));
		searchButton.setToolTipText("Найти");
		searchButton.addActionListener(new ActionListener()
		{

			@Override
			public final void actionPerformed(final ActionEvent evt)
			{
				PersonSearchPanel.this.search();
			}
		});
		this.add(searchButton, new AbsoluteConstraints(600, 74, 50, 23));

		addButton.setIcon(new ImageIcon(this.getClass().getResource("/examinations302/res/images/personAdd_32.png")));
		addButton.setToolTipText("Добавить");
		addButton.addActionListener(new java.awt.event.ActionListener()
		{
			@Override
			public final void actionPerformed(final java.awt.event.ActionEvent evt)
			{
				// Code 100 asks the observer to create a new person; the panel adds nothing
				// itself.
				listener.action(100);
			}
		});
		this.add(addButton, new AbsoluteConstraints(0, 60, 50, -1));

		editButton.setIcon(new ImageIcon(this.getClass().getResource("/examinations302/res/images/personEdit_32.png")));
		editButton.setToolTipText("Редактировать");
		editButton.addActionListener(new ActionListener()
		{
			@Override
			public final void actionPerformed(final ActionEvent evt)
			{
				// Code 101 asks the observer to edit; it presumably reads the selection through
				// getSelectedPerson.
				listener.action(101);
			}
		});
		this.add(editButton, new AbsoluteConstraints(50, 60, 50, -1));

		searchField.setFont(new Font("Tahoma", 0, 12));
		searchField.setToolTipText("");
		// Pressing Enter in the field runs the same search as the search button.
		searchField.addActionListener(new ActionListener()
		{

			@Override
			public final void actionPerformed(final ActionEvent evt)
			{
				search();
			}
		});
		this.add(searchField, new AbsoluteConstraints(330, 75, 270, -1));

		deleteButton.setIcon(new ImageIcon(this.getClass().getResource("/examinations302/res/images/personDelete_32.png")));
		deleteButton.setToolTipText("Удалить");
		deleteButton.addActionListener(new ActionListener()
		{

			@Override
			public final void actionPerformed(final ActionEvent evt)
			{
				Person person;
				// Proceeds only when a row is selected and MsgboxQuestion returns 1. The record is
				// reloaded by the row's id, flagged as deleted and saved rather than removed, then
				// dropped from the table through a PersonForTable built from it.
				if (table.getSelectedRow() != -1 && SUtil.MsgboxQuestion(parentWindow, "Запись будет удалена без возможности восстановления. Продолжать?", new String[]
				{
					"Да", "Отмена"
				}) == 1)
				{
					person = ExaminationDao.findPersonById(table.getSelectedTableRow().getId());
					person.setDeleted(true);
					ExaminationDao.saveOrUpdateEntity(person);

					table.deleteFromTable(new PersonForTable(person));
				}
			}
		});
		this.add(deleteButton, new AbsoluteConstraints(100, 60, 50, -1));
		this.add(separator, new AbsoluteConstraints(0, 40, 700, 10));

		refreshButton.setIcon(new ImageIcon(PersonSearchPanel.class.getResource("/examinations302/res/images/refresh.png")));
		refreshButton.setToolTipText("Найти");
		refreshButton.addActionListener(new ActionListener()
		{

			@Override
			public final void actionPerformed(final ActionEvent evt)
			{
				// Clearing the text first makes the reload use an empty filter.
				searchField.setText("");
				search();
			}
		});
		this.add(refreshButton, new AbsoluteConstraints(650, 74, 50, 23));
		this.add(table, new AbsoluteConstraints(0, 102, 700, 380));

		// Assigned after the listeners were attached; those listeners read these fields only when
		// an event fires, after construction ends.
		this.parentWindow = parent;
		this.selectButton = select;
		this.listener = observer;

		// Three columns, with widths given in the same order as the headers.
		table.createTableModel(new String[]
		{
			"ФИО", "Дата рождения", "Адрес"
		}, new Integer[]
		{
			300, 150, 450
		});
		table.getTable().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.getTable().getSelectionModel().addListSelectionListener(this.new SelectionListener());
		table.setNumberOfLines(100);
		// Replaces the tooltips set earlier on the field and the search button with the same HTML
		// hint about the input format.
		searchField.setToolTipText("<html>Введите первые буквы фамилии, имени, отчества<br/> и дату рождения без разделителей. Например если вы<br/> ищете Иванова Андрея Михайловича, 21.03.1989 г.р.,<br/> то вы можете ввести такие варианты: 'иам21031989',<br/> 'и', 'иа', 'иам', 'и а', 'иванов андрей', 'ива андр'</html>");
		searchButton.setToolTipText("<html>Введите первые буквы фамилии, имени, отчества<br/> и дату рождения без разделителей. Например если вы<br/> ищете Иванова Андрея Михайловича, 21.03.1989 г.р.,<br/> то вы можете ввести такие варианты: 'иам21031989',<br/> 'и', 'иа', 'иам', 'и а', 'иванов андрей', 'ива андр'</html>");
	}

	/**
	 * Reloads the list, then syncs the buttons with whatever selection remains after the reload.
	 */
	public final void refresh()
	{
		search();
		this.updateButtons();
	}

	/**
	 * The same trimmed text feeds both the query and the row count, so the table's paging matches
	 * the result set.
	 */
	private void search()
	{
		final String hql = ExaminationDao.buildPersonQuery(searchField.getText().trim());
		final int count = ExaminationDao.countPersonsByText(searchField.getText().trim());
		table.updateNavigateTable(new ExaminationUtils2.HibernateSessionProvider(), hql, count);
	}

	public final void updateRow(final TableRow tableRow)
	{
		table.changeRowInTable(tableRow);
	}

	/**
	 * Selecting the inserted row can fire SelectionListener, which then enables the edit, delete
	 * and select buttons.
	 */
	public final void addRow(final TableRow tableRow)
	{
		table.insertToTableAndSelectNewRec(tableRow);
		table.setSelectedRow(tableRow);
	}

	/**
	 * Edit, delete and select always share one state: enabled exactly when a row is selected.
	 */
	public final void updateButtons()
	{
		if (table.getSelectedRow() == -1)
		{
			editButton.setEnabled(false);
			deleteButton.setEnabled(false);
			selectButton.setEnabled(false);
		}
		else
		{
			editButton.setEnabled(true);
			deleteButton.setEnabled(true);
			selectButton.setEnabled(true);
		}
	}

	/**
	 * Loads a fresh Person by the selected row's id instead of using the table row, and returns
	 * null when no row is selected.
	 */
	public final Person getSelectedPerson()
	{
		if (table.getSelectedRow() != -1)
		{
			return ExaminationDao.findPersonById(table.getSelectedTableRow().getId());
		}
		else
		{
			return null;
		}
	}
}
