/*
 * Writes a list of examinations into an Excel workbook on a SwingWorker background thread while a
 * ProgressDialog tracks progress, then saves the workbook and offers to open the file. The outer
 * object holds the shared state: the parent frame, a file helper built from it, and the workbook
 * and export file. The worker reads those two fields but never assigns them, so callers must set
 * both before executing a ReportWorker. doInBackground fills one row per examination and publishes
 * its index, process moves the progress bar, and done handles cancel, errors, saving and opening.
 */
package unnamed;

import examinations302.entities.Examination;
import examinations302.entities.Person;

import java.io.File;
import java.text.DateFormat;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.SwingWorker;

import ru.medsoftpro.util.SUtil;

/**
 * Выгрузка списка осмотров для отчета в excel-файл
 *
 */
public class ExaminationReportFrame {

    /**
     * Target of every cell write in doInBackground and of the save in done(), so it must be
     * non-null before the worker runs.
     */
    public ExcelWriter workbook;
    public final JFrame parentFrame; // родительская форма
    public final ExcelFileHelper fileHelper;
    public File exportFile; // дескриптор сохраняемого excel-файла

    public ExaminationReportFrame(JFrame parent) {
        this.parentFrame = parent;
        fileHelper = new ExcelFileHelper(parent);
    }

    /**
     * Процесс выгрузки данных для отчета в excel-файл
     */
    public final class ReportWorker extends SwingWorker {

        /**
         * Progress is started in the constructor with the list size as the maximum, before
         * execute(); its cancelled flag is polled by doInBackground and checked first in done().
         */
        public final ProgressDialog progressDialog; // диалоговое окно для управления процессом экспорта в excel
        private final List<Examination> examinations; // список анализируемых осмотров
        private ExaminationReportFrame owner;

        public ReportWorker(List<Examination> listExaminations) {
            super();

            // Keeps one reference to the enclosing frame so the background loop and done() reach
            // its shared fields through it.
            owner = ExaminationReportFrame.this;

            progressDialog = new ProgressDialog(owner.parentFrame);
            this.examinations = listExaminations;

            progressDialog.startProgress(listExaminations.size());
        }

        /**
         * Runs on the Swing event thread with batches of values from publish; each is a 0-based
         * list position, so after a full run the last value set is size - 1.
         */
        @Override
        protected final void process(List chunks) {
            Integer index;

            for (Object object: chunks) {
                index = (Integer)object;
                progressDialog.setProgress(index);
            }
        }

        /**
         * The dialog is disposed first; a cancel is reported and returns before get(), so nothing
         * is saved and a background error after the cancel is never shown.
         */
        @Override
        protected final void done() {
            progressDialog.dispose();
            if (progressDialog.cancelled) {
                SUtil.Msgbox(owner.parentFrame, "Операция прервана пользователем");

                return;
            }

            // get() rethrows a failure from doInBackground wrapped in an ExecutionException, so
            // the message shows its cause when present; on failure the partly filled workbook is
            // not saved.
            try {
                get();
            } catch (Exception e) {
                SUtil.Msgbox(owner.parentFrame, "Ошибка при экспорте данных: " + (e.getCause() != null ? e.getCause() : e));

                return;
            }

            // сохраняем workbook в файл:
            owner.workbook.save();

            // запрос на открытие файла:
            int result = SUtil.Msgbox(owner.parentFrame, "Данные экспортированы в файл успешно. Открыть файл?", "Информация", 4, new String[]{"ОК", "Отмена"});

            // The message box offers two buttons, and only a return value of 1 opens the exported
            // file.
            if (result == 1) {
                fileHelper.openInExcel(owner.exportFile);
            }

        }

        @Override
        protected final Object doInBackground() throws Exception {
            int i,index,local,counter;

            final ExaminationReportFrame internalAccess = owner;

            // создаем счетчик итераций цикла:
            counter = 1;

            // Data rows start at row 4 as passed to writeLabel, and counter gives the 1-based
            // number in column 1; the third examination goes to row 6 with number 3.
            local = 4;

            for(i = 0; i < examinations.size(); i++) {
                Examination examination = examinations.get(i);

                // вставляем данные в файл Excel:

                // номер по порядку. нумеруем с единицы
                internalAccess.workbook.writeLabel(1, local, Integer.toString(counter));

                // Medium date style in the default locale, used for both the birth date and the
                // examination date.
                DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);

                Person person;
                String fullName;

                person = examination.getPerson();
                // Without a person, columns 2 to 4 get the marker text instead of name, birth date
                // and sex; a missing birth date alone leaves column 3 empty.
                if(person != null) {
                    // ФИО
                    fullName = ExaminationUtils2.getFullName(person.getSurname(), person.getName(), person.getPatronymic());
                    internalAccess.workbook.writeLabel(2, local, fullName);

                    // дата рождения
                    if(person.getDateBirth() != null)
                        internalAccess.workbook.writeLabel(3, local, df.format(person.getDateBirth()));
                    else
                        internalAccess.workbook.writeLabel(3, local, "");
                } else {
                    internalAccess.workbook.writeLabel(2, local, "null - ошибка");
                    internalAccess.workbook.writeLabel(3, local, "null - ошибка");
                }

                // пол
                internalAccess.workbook.writeLabel(4, local, person != null ? ExaminationUtils2.getSexLabel(person.getSex()) : "null - ошибка");


                // организация
                internalAccess.workbook.writeLabel(5, local, examination.getRegisterExaminations().getCompany().getCompanyName());

                // профессия, подразделение
                internalAccess.workbook.writeLabel(6, local, examination.getProfession());
                internalAccess.workbook.writeLabel(7, local, examination.getSubdivision());

                // вид осмотра
                if(examination.getTypeDirection() != null)
                    if(examination.getTypeDirection().equals(ExaminationUtils2.PERIODIC.intValue))
                        internalAccess.workbook.writeLabel(8, local, "периодический");
                    else
                        internalAccess.workbook.writeLabel(8, local, "предварительный");

                else
                    internalAccess.workbook.writeLabel(8, local, "");





                // дата осмотра
                if(examination.getDateGive() != null)
                    internalAccess.workbook.writeLabel(9, local, df.format(examination.getDateGive()));
                else
                    internalAccess.workbook.writeLabel(9, local, "");


                // Результат осмотра
                // вставляем строку в ячейку таблицы:
                internalAccess.workbook.writeLabel(10, local, ExaminationUtils2.getExamResultLabel(examination));

                // The cancel check comes after the row is complete, so a cancel stops the loop
                // with the current row written but its index never published.
                local++;
                counter++;



                // обновление интерфейса:
                index = new Integer(i);
                // выходим из цикла в случае отмены операции:
                if(progressDialog.cancelled)
                    break;

                publish(new Integer[]{index});
            }

            // The result is unused; done() calls get() only to surface an exception.
            return null;
        }
    }
}
