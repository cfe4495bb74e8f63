/*
 * Modal Swing dialog for editing the profession, subdivision and harmful-factor list of one or
 * several examinations at once. showExaminations loads the entities into the fields and the factor
 * table, then blocks until the window is disposed. Field edits, reported through
 * ComponentsManager, and table edits from the add and delete buttons set two modified flags that
 * updateButtons uses to enable or disable OK. The OK handler validates the fields, writes them
 * into every examination, and rewrites the factor records through ExaminationDao only if the table
 * changed. It then either generates documents or just closes, leaving the public saved flag and
 * examinations list for the caller to read. Closing the window with unsaved changes asks for
 * confirmation first.
 */
package unnamed;

import examinations302.entities.Examination;
import examinations302.entities.ExaminationFactor;
import examinations302.entities.Factor;
import examinations302.entities.RegisterExaminations;
import examinations302.entities.forTable.ExaminationFactorForTable;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JSeparator;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import ru.medsoftpro.util.ComponentsManager;
import ru.medsoftpro.util.InterformListener;
import ru.medsoftpro.util.SUtil;
import ru.medsoftpro.util.UniversalFocusPolicy;
import ru.medsoftpro.util.table.PanelWithTable;
import ru.medsoftpro.util.table.TableRow;

/**
 * The caller calls showExaminations, which returns only after dispose because the super
 * constructor makes the dialog modal.
 */
public class ExaminationDialog extends JDialog
{
   /**
    * Binds named form fields to entity properties. It fills fields from an examination, copies
    * them back on OK, and carries the listener that marks fields as modified.
    */
   final ComponentsManager componentsManager;
   
   boolean fieldsModified = false; // признак, указывающий на то, что поле было изменено
   boolean rowsModified = false;   // признак, указывающий на то, что список факторов был изменен
   /**
    * Counter for the "№ п/п" column, shared by toTableRows and the add button. It is never reset,
    * so numbering continues from earlier fills within the same dialog instance.
    */
   private int nextRowNumber = 1;  // номер следующей строки

   /**
    * The entities being edited, read by the OK handler and generateDocuments, so showExaminations
    * must set it before either runs; entities are changed in place.
    */
   public List<Examination> examinations;
   /**
    * Read by the caller after setVisible returns. It is true only when OK passed validation and
    * the dialog closed itself, and false after a close through the window.
    */
   public boolean saved = false ;
   
   
   public ExaminationDialog(Frame parent) 
   {
      // Passing true makes the dialog modal, which is what makes setVisible in showExaminations
      // block.
      super(parent, true);

      // Components must exist before ComponentsManager scans the dialog and before the focus
      // policy refers to the two fields.
      initComponents();
      componentsManager = new ComponentsManager(this);

      {
         UniversalFocusPolicy ufp = new UniversalFocusPolicy();
         // Tab order moves only between the profession and subdivision fields.
         ufp.setComponents(new Component[] {professionField, subdivisionField});
         setFocusTraversalPolicy(ufp);
         setFocusTraversalPolicyProvider(true);
      }
      // Placed after initComponents so the packed size is known when centring over the parent.
      setLocationRelativeTo(parent);
      
      // предупреждение об утрате данных при закрытии окна
      addWindowListener(new WindowCloseListener());
        
      // Обновления по сигналу изменения данных, полученному из специальной инфраструктуры      
      componentsManager.fillListeners(new FillListener());

      // формируем таблицу и её модель
      factorsTable.createTableModel(
              new String[] {"№ п/п", "Наименование"}, 
              new Integer[] {70, 850});
      
      // устанавливаем сортирующую модель
      factorsTable.useDefaultSorter();

      // включаем слушателя на выделение строк таблицы
      factorsTable.getTable().getSelectionModel().addListSelectionListener(new TableSelectionListener());
   }

   // -вход в диалог - назначение сущности
   public final void showExaminations(List<Examination> listExamination)
   {
      // Stored before filling so that the OK handler and generateDocuments later work on this same
      // list instance.
      examinations = listExamination;
      fillFromExaminations(listExamination);

      // Reset because the same dialog instance may be shown again after an earlier save.
      saved = false;
      // Blocks here until dispose is called by the OK handler or by WindowCloseListener.
      setVisible(true);
   }

   /**
    * OK is enabled only while something changed, and delete only while a row is selected. It is
    * called after fills, selection changes, field notifications and table edits.
    */
   public final void updateButtons()
   {
      if (fieldsModified || rowsModified)
         okButton.setEnabled(true);
      else
         okButton.setEnabled(false);
      
      if (factorsTable.getSelectedRow() == -1)
         deleteButton.setEnabled(false);
      else
         deleteButton.setEnabled(true);
   }
   
   // заполнить поля из существующей сущности, задаваемые её экранной формы  
   private void fillFromExaminations(List<Examination> listExamination)
   {
      // тип направления берётся из осмотра, иначе определяется по реестру
      RegisterExaminations registerExaminations = listExamination.get(0).getRegisterExaminations();
      // Only the first examination decides the displayed type; in the multi-examination case the
      // others are not consulted.
      Integer typeDirection = listExamination.get(0).getTypeDirection();
      // Fallback order: no register or a non-periodic register gives preliminary, and a periodic
      // register gives periodic.
      if (typeDirection==null)
      {
         if (registerExaminations==null || !registerExaminations.getPeriodic())
            typeDirection = ExaminationUtils2.PRELIMINARY.intValue;
         else
            typeDirection = ExaminationUtils2.PERIODIC.intValue;
      }
      // Any code other than the preliminary one is displayed as periodic. This is a label only;
      // the OK handler never writes the type back.
      if (typeDirection.equals(ExaminationUtils2.PRELIMINARY.intValue))
         typeValueLabel.setText(" " + ExaminationUtils2.PRELIMINARY.stringValue);
      else
         typeValueLabel.setText(" " + ExaminationUtils2.PERIODIC.stringValue);
      
      // формируем список значений для полей, задаваемые посредством списочного просмотра и опционально - ввода с клавиатуры
      List<String> listProf = ExaminationDao.listProfessions(registerExaminations);
      // The drop-down choices come from the first examination's register, which can be null at
      // this point.
      professionField.setItems(listProf);
      List<String> listSubdivision = ExaminationDao.listSubdivisions(registerExaminations);
      subdivisionField.setItems(listSubdivision);

      // Precondition: listExamination holds at least one element, because get(0) above throws on
      // an empty list.
      if (listExamination.size()==1)
      {
         // Single entity: the person card is shown, and every bound field and the factor table are
         // filled directly from it.
         descriptionPanel.setText(ExaminationUtils2.getPersonCardHtml(listExamination.get(0).getPerson()));

         // заполняем поля формы из сущности
         componentsManager.fillFieldsFromEntity(listExamination.get(0));
         factorsTable.updateTable(toTableRows(listExamination.get(0).getFactors()));
      }
      else
      {
         // Several entities: the panel shows only their count, for example "Количество изменяемых
         // записей: 3" for three.
         descriptionPanel.setText("Количество изменяемых записей: " + Integer.toString(listExamination.size()));
         fillFromMultipleExaminations(listExamination);
      }
      
      // Cleared after all filling so the dialog opens with OK disabled and any flags raised while
      // populating are discarded.
      fieldsModified = false;
      rowsModified = false;
      updateButtons();
   }

   // заполнить поля из списка существующих сущностей, задаваемых её экранной формы  
   private void fillFromMultipleExaminations(List<Examination> listExamination)
   {
      // The factors of the first examination form the reference set every other examination is
      // compared against.
      List<Factor> listFactors = new ArrayList<Factor>();
      
      // факторы первого осмотра
      for (ExaminationFactor examFac: listExamination.get(0).getFactors())
         listFactors.add(examFac.getFactor());
      
      // Checks that each examination's factors are all among the first one's and that each
      // examination has as many factors as the first.
      boolean sameFactors = true;
      // Cleared before collecting, so only this call's values sit under the two keys read back
      // after the loop.
      ValueStore.clear();
      for (Examination examination: listExamination)
      {
         ValueStore.put("profession", examination.getProfession());
         ValueStore.put("subdivision", examination.getSubdivision());
         
         // проверяем, что все факторы осмотра есть у первого осмотра
         for (ExaminationFactor examFac: examination.getFactors())
            if (!containsFactor(listFactors, examFac.getFactor()))
               sameFactors = false;
         // The size check catches subsets that the containment check misses. For example, first
         // {A,B,C} and another {A,B}: every factor is contained, but 2 != 3 sets sameFactors to
         // false.
         if (examination.getFactors().size() != listFactors.size())
            sameFactors = false;
      }
     
      // назначаем значения полям ввода
      professionField.setText(ValueStore.get("profession"));
      // If factors differ, the table is emptied instead of showing the first list. If OK is then
      // pressed without touching the table, rowsModified stays false and every examination keeps
      // its own factors.
      subdivisionField.setText(ValueStore.get("subdivision"));
      
      // заполняем таблицу факторов
      if (sameFactors)
         factorsTable.updateTable(toTableRows(listExamination.get(0).getFactors()));
      else
         factorsTable.clearTable();
   }
   
   /**
    * Matches by getId with equals rather than object identity, so separately loaded objects for
    * the same factor still match.
    */
   private static boolean containsFactor(List<Factor> listFactors, Factor factor)
   {
      for (Factor item: listFactors)
         if (factor.getId().equals(item.getId()))
               return true;
      
      return false;
   }
   
   // получить список строк таблицы исходя из списка факторов сущности
   private List<TableRow> toTableRows(List<ExaminationFactor> listFactors)
   {
      List<TableRow> listTableRows = new ArrayList<TableRow>();
      // Entries whose factor is null are skipped, so the table can have fewer rows than the entity
      // list. Each kept row takes the next counter value.
      for (ExaminationFactor factor: listFactors)
         if(factor.getFactor()!=null)
         {
            listTableRows.add(new ExaminationFactorForTable(nextRowNumber, factor.getFactor()));         
            ++nextRowNumber;
         }
      // Returns new row objects; later table edits do not touch the entity's own factor list.
      return listTableRows;
   }
   
   // проверка обязательных полей; пустая строка - ошибок нет
   private String getValidationMessage()
   {
      // Subdivision is checked first, so when both fields are blank only the subdivision message
      // is returned.
      if(ExaminationUtils2.isBlankString(subdivisionField.getText()))
         return "не введено подразделение";
      else if(ExaminationUtils2.isBlankString(professionField.getText()))
         return "не введена профессия";
      
      // An empty string means valid; callers test isEmpty, not null.
      return "";
   }
   
   // найти строку, соотв-ую переданному фактору,
   private ExaminationFactorForTable findTableRow(Factor factor)
   {
      List<TableRow> rows;
      
      // Scans the model list, not the sorted view, comparing factor ids; the result is null when
      // no row has this factor.
      rows = factorsTable.getTable().getObjectTableModel().getList();
      for (TableRow row: rows)
      {
         // The cast holds because toTableRows and the add button only ever insert
         // ExaminationFactorForTable rows.
         ExaminationFactorForTable r = (ExaminationFactorForTable)row;
         if (r.getFactor().getId().equals(factor.getId()))
            return r;
      }
      
      return null;
   }

   
   
   // подключаются слушатели для всех компонентов нетривиальных действий,
   // комментарий указан у каждого !!!
   
   // слушатель обновления кнопок, если были выделены строки таблицы
   final class TableSelectionListener implements ListSelectionListener
   {
      private ExaminationDialog owner;
      TableSelectionListener(){owner = ExaminationDialog.this;}
      @Override
      public final void valueChanged(ListSelectionEvent e)
      {
         // Runs on every selection change, including intermediate events while the user drags a
         // selection.
         owner.updateButtons(); 
      }   
   }
  
  
   // слушатель обновления кнопок, если поле было изменено
   final class FillListener implements InterformListener
   {
      private ExaminationDialog owner;
      FillListener(){owner = ExaminationDialog.this;}

      @Override
      public final void action(Object fieldInform)
      {
         // Any field notification marks the form modified, without comparing against the value it
         // was filled with.
         owner.fieldsModified = true; 
         owner.updateButtons();
      }
   } 

   // диалог предупреждения об утрате данных, если имеются несохранённые данные и попытка закрыть диалог
   final class WindowCloseListener extends WindowAdapter
   {
      private ExaminationDialog owner;
      WindowCloseListener(){owner = ExaminationDialog.this;}
      
      @Override
      public final void windowClosing(WindowEvent e)
      {
         // Date and time fields are normalised on every close attempt, before the modified flags
         // are read.
         ExaminationUtils2.normalizeDateTimeFields(owner.componentsManager);

         // With nothing changed the window closes at once. Otherwise it closes only when the
         // question returns 1, which the code treats as confirmation; any other answer leaves it
         // open.
         if (!owner.fieldsModified && !owner.rowsModified)
            owner.dispose();
         else if (SUtil.MsgboxQuestion(owner, "Внесенные данные будут утеряны. Продолжать?", new String[] {"Да", "Отмена"}) == 1) 
            owner.dispose();
      }
   }

   private void initComponents() 
   {
      titleLabel = new JLabel();
      separator = new JSeparator();
      subdivisionLabel = new JLabel();
      typeLabel = new JLabel();
      factorsTable = new PanelWithTable();
      deleteButton = new JButton();
      addButton = new JButton();
      harmfulFactorsLabel = new JLabel();
      professionLabel = new JLabel();
      typeValueLabel = new JLabel();
      professionField = new AutoCompleteComboBox();
      subdivisionField = new AutoCompleteComboBox();
      descriptionPanel = new HtmlTextPanel();
      okButton = new JButton();


      // A title-bar close does nothing by itself; WindowCloseListener decides whether to dispose.
      setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
      setMinimumSize(new Dimension(945, 595));
      setPreferredSize(new Dimension(945, 595));
      // Every component is placed at fixed pixel coordinates. A width of -1 in AbsoluteConstraints
      // means the component's preferred width.
      getContentPane().setLayout(new AbsoluteLayout());

      titleLabel.setFont(new Font("SansSerif", 0, 16));
      titleLabel.setText("Направление на медицинский осмотр");
      getContentPane().add(titleLabel, new AbsoluteConstraints(10, 10, 500, 26));
      getContentPane().add(separator, new AbsoluteConstraints(10, 40, 910, 10));

      subdivisionLabel.setFont(new Font("Tahoma", 0, 12));
      subdivisionLabel.setText("Подразделение");
      getContentPane().add(subdivisionLabel, new AbsoluteConstraints(10, 150, 90, 20));

      typeLabel.setFont(new Font("Tahoma", 0, 12));
      typeLabel.setText("Тип медицинского осмотра");
      getContentPane().add(typeLabel, new AbsoluteConstraints(650, 60, 210, 20));
      getContentPane().add(factorsTable, new AbsoluteConstraints(10, 211, 870, 290));

      // If the image is not on the classpath, getResource returns null and building the icon
      // fails, so the dialog cannot be constructed.
      deleteButton.setIcon(new ImageIcon(getClass().getResource("/examinations302/res/images/delete22.png"))); // NOI18N 
      deleteButton.setToolTipText("Удалить");
      deleteButton.addActionListener(new ActionListener() 
      {
         public void actionPerformed(ActionEvent evt) 
         {
            int answer;
            // With no selection the handler returns at once, although updateButtons normally keeps
            // the button disabled then.
            if (factorsTable.getSelectedRow() == -1)
               return;
            // если производим удаление, то это значит, что таблица факторов была изменена
            answer = SUtil.MsgboxQuestion(ExaminationDialog.this, "Будет произведено удаление. Продолжать?", new String[] {"Да", "Отмена"});
            // Only answer 1 proceeds. The raw double cast turns the selected rows into
            // List<TableRow>, and each row is removed with the flags and buttons refreshed per
            // row.
            if (answer == 1)
               for (TableRow row: (List<TableRow>) (List) factorsTable.getSelectedTableRows())
               {
                  factorsTable.deleteFromTable(row);
                  rowsModified = true;
                  updateButtons();
               }
         }
      });
      getContentPane().add(deleteButton, new AbsoluteConstraints(880, 240, 40, -1));

      addButton.setIcon(new ImageIcon(getClass().getResource("/examinations302/res/images/add_22.png"))); // NOI18N 
      addButton.setToolTipText("Добавить");
      addButton.addActionListener(new ActionListener() 
      {
         public void actionPerformed(ActionEvent evt) 
         {
            try
            {
               // A new search dialog is built on each click; confirmed and the selection are read
               // right after showDialog returns.
               FactorSearchDialog fsd = new FactorSearchDialog(ExaminationDialog.this);

               fsd.showDialog();
               
               if (fsd.confirmed)
               {
                  ExaminationFactorForTable row;
                  List<Factor> listFactors = fsd.getSelectedFactors();
                  if (listFactors == null)
                     return;

                  List<TableRow> rowsBuffer = new ArrayList<TableRow>();
                  for (Object item: listFactors)
                  {
                     Factor factor = (Factor)item;
                     // Factors already in the table are not added again; their rows are only
                     // reselected. For example, with A in the table and A, B chosen, only B is
                     // appended with the next number, and both end up selected.
                     row = findTableRow(factor);
                     if (row != null)
                        rowsBuffer.add(row);
                     else 
                     {
                        factorsTable.insertToTable(new ExaminationFactorForTable(nextRowNumber, factor));
                        rowsBuffer.add(new ExaminationFactorForTable(nextRowNumber, factor));
                        ++nextRowNumber;
                        // rowsModified is set only when a row is actually inserted, so reselecting
                        // existing factors leaves OK as it was.
                        rowsModified = true;
                     }
                  }
                  factorsTable.setSelectedRows(rowsBuffer);
                  updateButtons();
               }
            }
            catch (Exception e)
            {
               // Any exception from the search dialog or table calls is logged and swallowed. Rows
               // inserted before the failure stay in the table.
               Logger.getLogger("aT").log(Level.SEVERE, "DirectCreateDialog", e);
            }
         }
      });
      getContentPane().add(addButton, new AbsoluteConstraints(880, 210, 40, -1));

      harmfulFactorsLabel.setFont(new Font("Tahoma", 0, 12));
      harmfulFactorsLabel.setText("Вредные производственные факторы");
      getContentPane().add(harmfulFactorsLabel, new AbsoluteConstraints(10, 180, 250, 30));

      professionLabel.setFont(new Font("Tahoma", 0, 12));
      professionLabel.setText("Профессия");
      getContentPane().add(professionLabel, new AbsoluteConstraints(10, 120, 100, 20));

      typeValueLabel.setBackground(new Color(255, 255, 255));
      typeValueLabel.setFont(new Font("Tahoma", 0, 12));
      typeValueLabel.setBorder(BorderFactory.createLineBorder(new Color(204, 204, 204)));
      typeValueLabel.setOpaque(true);
      getContentPane().add(typeValueLabel, new AbsoluteConstraints(650, 90, 270, 20));

      professionField.setFont(new Font("Tahoma", 0, 12));
      professionField.setName("PROFESSION"); // NOI18N 
      getContentPane().add(professionField, new AbsoluteConstraints(110, 120, 810, -1));

      subdivisionField.setFont(new Font("Tahoma", 0, 12));
      subdivisionField.setName("SUBDIVISION"); // NOI18N 
      getContentPane().add(subdivisionField, new AbsoluteConstraints(110, 150, 810, -1));
      getContentPane().add(descriptionPanel, new AbsoluteConstraints(10, 50, 630, 60));

      okButton.setFont(new Font("Tahoma", 0, 12));
      okButton.setText("Готово");
      okButton.addActionListener(new ActionListener() 
      {
         public void actionPerformed(ActionEvent evt) 
         {  
            boolean ok = true;
            List<Examination> listExamination;
            
            listExamination = examinations;
            
            // Same normalisation as on close, run before validation reads the fields.
            ExaminationUtils2.normalizeDateTimeFields(componentsManager);

            // getValidationMessage is called twice, once to test and once for the message text,
            // against the same field state.
            if (!getValidationMessage().isEmpty())
            {
               ok = false;
               SUtil.Msgbox(ExaminationDialog.this, "Cохранить невозможно, так как не все поля заполнены: " + getValidationMessage());
            }
            else
            {
               for (Examination examination: listExamination)
               {
                  // Bound fields are copied first, then the two combo texts are set explicitly.
                  // Each explicit setter is skipped while its field shows the literal "<Различные
                  // значения>".
                  componentsManager.fillEntityFromFields(examination);
                  if (!subdivisionField.getText().equals("<Различные значения>"))
                     examination.setSubdivision(subdivisionField.getText());
                  if (!professionField.getText().equals("<Различные значения>"))
                     examination.setProfession(professionField.getText());

                  // Factors are rewritten only when the table was changed.
                  if (!rowsModified)
                     continue;

                  // Uses the model list, so order follows insertion rather than the current sort,
                  // and the same rows are written to every examination.
                  List<TableRow> listRows = factorsTable.getTable().getObjectTableModel().getList();

                  // удаляем прежние факторы осмотра, затем сохраняем заново по строкам таблицы
                  for (ExaminationFactor examinationFactor: examination.getFactors())
                     // запись без фактора: назначаем фактор "1.1", сохраняем и удаляем
                     if(examinationFactor.getFactor()!=null)
                        ExaminationDao.deleteEntity(examinationFactor);
                     else
                     {
                        Factor factor = ExaminationDao.findFactorByFactorId("1.1");
                        examinationFactor.setFactor(factor);
                        ExaminationDao.saveOrUpdateEntity(examinationFactor);
                        ExaminationDao.deleteEntity(examinationFactor);
                     }
                  // Cleared only after the loop over this list finishes; removing entries during
                  // the for-each would break its iteration.
                  examination.getFactors().clear();
                  
                  for (TableRow row: listRows)
                  {
                     ExaminationFactorForTable examRow = (ExaminationFactorForTable)row;
                     ExaminationFactor examinationFactor = new ExaminationFactor();
                     examinationFactor.setFactor(examRow.getFactor());

                     examinationFactor.setExamination(examination);
                     // Each row becomes a new ExaminationFactor linked to this examination and
                     // saved one at a time. It is then added to the in-memory list so the entity
                     // matches what was persisted.
                     ExaminationDao.saveOrUpdateEntity(examinationFactor);

                     examination.getFactors().add(examinationFactor);
                  }

               }
            }
            // If validation failed, the dialog stays open with saved false. If the table changed,
            // generateDocuments closes it; otherwise it closes here.
            if(ok)
               // если изменялись данные таблицы, генерируем документ
               if (rowsModified)
                  generateDocuments();
               else
               {
                  // saved is set before dispose so it is already true when setVisible in
                  // showExaminations returns.
                  saved = true;
                  dispose();
               }
         }
      });
      getContentPane().add(okButton, new AbsoluteConstraints(690, 520, 230, -1));

      pack();
   }

   private JButton addButton;
   private JButton deleteButton;
   private JButton okButton;
   private AutoCompleteComboBox professionField;
   private AutoCompleteComboBox subdivisionField;
   private JLabel titleLabel;
   private JLabel subdivisionLabel;
   private JLabel typeLabel;
   private JLabel harmfulFactorsLabel;
   private JLabel professionLabel;
   private JSeparator separator;
   private HtmlTextPanel descriptionPanel;
   private JLabel typeValueLabel;
   private PanelWithTable factorsTable;
   
   /**
    * Called from OK only when the factor table changed. It builds and saves an ExaminationBuilder
    * for each examination, then marks the dialog saved and closes it.
    */
   private void generateDocuments()
   {
      ProgressDialog pd;
      ExaminationBuilder eb;
      
      pd = new ProgressDialog(this);
      pd.disableCancel(false);
      // The progress range equals the number of examinations being processed.
      pd.startProgress(examinations.size());
      for(Examination examination: examinations)
      {
         eb = new ExaminationBuilder(examination);
         eb.save();
      }
      // Same order as the plain OK branch: saved first, then dispose to release the caller's modal
      // wait.
      saved = true;
      dispose();
   }   
}
