/*
 * Exports examinations to an Excel workbook, one row per person with name, birth date, sex, job
 * data, harmful factors, the outcome of the examination and the total cost of studies, specialist
 * visits and services. An ExportWorker writes the rows on a SwingWorker background thread,
 * publishing row indexes to a ProgressDialog, and its done() saves the workbook and offers to open
 * exportFile. The outer object shares the parent dialog, file helper, optional price list,
 * workbook and export file; the shown code reads the last two but never assigns them, so both must
 * be set before the worker runs. With a price list, costs come from rows priced by it, otherwise
 * from the stored entity costs.
 */
package unnamed;

import examinations302.entities.Examination;
import examinations302.entities.Person;
import examinations302.entities.PersonService;
import examinations302.entities.PersonSpec;
import examinations302.entities.PersonStudy;

import java.awt.Dialog;
import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.swing.SwingWorker;

import ru.medsoftpro.util.SUtil;

/**
 * Экспорт информации об оказанных услугах в Excel-файл.
 * <p/>
 * Колонки: ФИО работника, ..., стоимость
 * <p/>
 */
public class PaymentExportDialog {

    final Dialog parentDialog; // родительская форма
    final ExcelFileHelper fileHelper;
    File exportFile; // дескриптор файла, в который осуществляется экспорт

    // Информация по ценам
    private final PriceList priceList;

    /**
     * Written row by row in doInBackground and saved in done().
     */
    ExcelWriter workbook;

    public PaymentExportDialog(Dialog parent, PriceList priceExternal) {
        parentDialog = parent;
        priceList = priceExternal;

        fileHelper = new ExcelFileHelper(parent);
    }

    // Возвращает список строк по осмотрам специалистов
    private List<ExamTableUtil.PersonSpecTableRow> buildSpecItems(Examination examination, PriceList priceExternal) {
        // One row per specialist examination, in the order from ExaminationSorter.sortedSpecs;
        // only its first part is used, cast through a raw List, and each row is priced against the
        // given list.
        List<ExamTableUtil.PersonSpecTableRow> items = new ArrayList<ExamTableUtil.PersonSpecTableRow>();
        List<PersonSpec> personSpecs = (List<PersonSpec>) (List) ExaminationSorter.sortedSpecs(examination).first;
        for (PersonSpec personSpec : personSpecs) {
            items.add(new ExamTableUtil.PersonSpecTableRow(personSpec, priceExternal));
        }

        return items;
    }

    /**
     * Конструирует список ячеек таблицы оказанных услуг
     *
     * @return - список ячеек
     */
    private static List<ExamTableUtil.PersonServiceTableRow> buildServiceItems(Examination examination, PriceList priceExternal) {
        // One row per service in sortedServices order, each priced against the given list.
        List<ExamTableUtil.PersonServiceTableRow> ret = new ArrayList<ExamTableUtil.PersonServiceTableRow>();
        List<PersonService> services = ExaminationSorter.sortedServices(examination);
        
        for (PersonService ps : services) {
            ret.add(new ExamTableUtil.PersonServiceTableRow(ps, priceExternal));
        }
        
        return ret;
    }

    /**
     * Orders examinations by surname ignoring case; when either examination or its person is null
     * it returns 0, treating the pair as equal.
     */
    final class SurnameComparator implements Comparator {

        public final int compare(Object o, Object o1) {
            Examination examination1 = (Examination) o;
            Examination examination2 = (Examination) o1;
            if (examination1 == null || examination1.getPerson() == null ||
                    examination2 == null || examination2.getPerson() == null) {
                return 0;
            } else {
                return examination1.getPerson().getSurname().compareToIgnoreCase(
                        examination2.getPerson().getSurname());
            }
        }
    }

    final class ExportWorker extends SwingWorker {

        private final List<Examination> examinations;
        final ProgressDialog progressDialog; // окно, в котором демонстрируется процесс экспорта

        public ExportWorker(List<Examination> list) {
            // The progress dialog belongs to the parent dialog and is started with the list size
            // in the constructor, before execute().
            this.progressDialog = new ProgressDialog(parentDialog);
            this.examinations = list;
            progressDialog.startProgress(list.size());
        }

        /**
         * Receives batches of published values on the event thread; each is the 0-based list
         * position of the row just written.
         */
        @Override
        protected final void process(List chunks) {
            Integer index;
            for (Object object : chunks) {
                index = (Integer) object;
                progressDialog.setProgress(index.intValue());
            }
        }

        @Override
        protected final void done() {
            // A cancel is reported before get() is called, so neither a save nor a background
            // error follows it.
            progressDialog.dispose();
            if (progressDialog.cancelled) {
                SUtil.Msgbox(PaymentExportDialog.this.parentDialog, "Операция прервана пользователем");

                return;
            }

            // get() rethrows a failure from doInBackground; the message shows that exception
            // itself, an ExecutionException wrapping the cause.
            try {
                get();
            } catch (Exception e) {
                SUtil.Msgbox(PaymentExportDialog.this.parentDialog, "Ошибка при экспорте данных: " + e);

                return;
            }

            // сохраняем workbook в файл:
            workbook.save();

            // запрос на открытие файла:
            int result;
            result = SUtil.Msgbox(PaymentExportDialog.this.parentDialog, "Данные экспортированы в файл успешно. Открыть файл?", "Информация", 4, new String[]{"ОК", "Отмена"});

            // Only a return value of 1 from the two-button message box opens exportFile.
            if (result == 1) {
                fileHelper.openInExcel(exportFile);
            }
        }

        @Override
        protected final Object doInBackground() throws Exception {
            int i, index, local;

            // Data rows start at row 2 as passed to writeLabel; columns 1 to 11 hold name, birth
            // date, sex, profession, subdivision, factors, numberSt, result, health group, date or
            // status, and total cost.
            local = 2; // 2-я строка

            for (i = 0; i < this.examinations.size(); i++) {
                Examination examination = this.examinations.get(i);

                // записываем данные в Excel:

                String fullName;
                // Medium date style in the default locale for both the birth date and the issue
                // date.
                DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);
                Person person;

                person = examination.getPerson();
                // Without a person, columns 1 to 3 get the marker text; a missing birth date alone
                // leaves column 2 empty.
                if (person != null) {
                    // ФИО
                    fullName = ExaminationUtils2.getFullName(person.getSurname(), person.getName(), person.getPatronymic());
                    PaymentExportDialog.this.workbook.writeLabel(1, local, fullName);

                    // дата рождения
                    if (person.getDateBirth() != null) {
                        PaymentExportDialog.this.workbook.writeLabel(2, local, df.format(person.getDateBirth()));
                    } else {
                        PaymentExportDialog.this.workbook.writeLabel(2, local, "");
                    }
                } else {
                    PaymentExportDialog.this.workbook.writeLabel(1, local, "null - ошибка");
                    PaymentExportDialog.this.workbook.writeLabel(2, local, "null - ошибка");
                }

                // пол
                PaymentExportDialog.this.workbook.writeLabel(3, local, person != null ? ExaminationUtils2.getSexLabel(person.getSex()) : "null - ошибка");


                // профессия, подразделение, вредные факторы, номер страхового свидетельства
                PaymentExportDialog.this.workbook.writeLabel(4, local, examination.getProfession());
                PaymentExportDialog.this.workbook.writeLabel(5, local, examination.getSubdivision());
                PaymentExportDialog.this.workbook.writeLabel(6, local, ExaminationUtils2.getFactorsList(examination).trim());
                // A null numberSt is written as an empty cell so column 7 is always filled.
                if (examination.getNumberSt() != null) {
                    PaymentExportDialog.this.workbook.writeLabel(7, local, examination.getNumberSt());
                } else {
                    PaymentExportDialog.this.workbook.writeLabel(7, local, "");
                }


                // Проходил лмк/причина отказа/группа здоровья/дата выдачи документа
                if (examination.getDateGive() != null) {
                    // An issue date means a finished examination: column 8 gets the result, 9 the
                    // health group and 10 the formatted date.
                    PaymentExportDialog.this.workbook.writeLabel(8, local, ExaminationUtils2.getExamResultLabel(examination));

                    PaymentExportDialog.this.workbook.writeLabel(9, local, ExaminationUtils2.getHealthGroupLabel(examination));

                    // дата выдачи документа
                    PaymentExportDialog.this.workbook.writeLabel(10, local, df.format(examination.getDateGive()));
                } else {
                    // With no date, a nonPassage value or a numberSt marks an unfinished case;
                    // with neither, columns 8 to 10 are written empty.
                    if (examination.getNonPassage() != null || examination.getNumberSt() != null) {
                        // Only nonPassage without numberSt counts as not passed; every other case
                        // here, including both set, takes the not-completed branch and labels the
                        // nonComplete cause. Example: nonPassage set and numberSt present give the
                        // nonComplete cause and не завершил.
                        if (examination.getNonPassage() != null && examination.getNumberSt() == null) {
                            // вставляем строку в Excel
                            PaymentExportDialog.this.workbook.writeLabel(8, local, ExaminationUtils2.getRefusalCauseLabel(examination.getNonPassage()));
                            // столбец 9 остается пустым
                            PaymentExportDialog.this.workbook.writeLabel(9, local, "");
                            // не прошел
                            PaymentExportDialog.this.workbook.writeLabel(10, local, "не прошел");
                        } else {
                            // вставляем строку в Excel
                            PaymentExportDialog.this.workbook.writeLabel(8, local, ExaminationUtils2.getRefusalCauseLabel(examination.getNonComplete()));
                            PaymentExportDialog.this.workbook.writeLabel(9, local, "");
                            // не завершил
                            PaymentExportDialog.this.workbook.writeLabel(10, local, "не завершил");

                            // Column 10 was written just above and is rewritten here: with the
                            // static ExaminationDao.indicateNotStarted flag on, isNotStarted picks
                            // не приступил or не завершил; with it off the value stays не
                            // завершил.
                            if (ExaminationDao.indicateNotStarted) {
                                // приступил ли сотрудник к обследованиям
                                if (ExaminationUtils2.isNotStarted(examination)) {
                                    PaymentExportDialog.this.workbook.writeLabel(10, local, "не приступил");
                                } else {
                                    PaymentExportDialog.this.workbook.writeLabel(10, local, "не завершил");
                                }
                            } else {
                                PaymentExportDialog.this.workbook.writeLabel(10, local, "не завершил");
                            }
                        }
                    } else {
                        PaymentExportDialog.this.workbook.writeLabel(8, local, "");
                        PaymentExportDialog.this.workbook.writeLabel(9, local, "");
                        PaymentExportDialog.this.workbook.writeLabel(10, local, "");
                    }
                }
                // Выгрузка информации по ценам

                float totalSum;
                // The cost sum starts at zero for each examination, so each row carries only its
                // own total.
                totalSum = 0;

                // Studies and specialist visits count only when marked for payment and priced,
                // services whenever priced. Example: an included study at 500, an excluded visit
                // at 300 and a service at 200 give 700.
                if (priceList != null) {
                    // цены берутся из прайс-листа
                    List<ExamTableUtil.PersonStudyTableRow> items = new ArrayList<ExamTableUtil.PersonStudyTableRow>();
                    // Studies in sortedStudies order, first part only, each priced against the
                    // price list.
                    List<PersonStudy> personStudies = (List<PersonStudy>) (List) ExaminationSorter.sortedStudies(examination).first;
                    for (PersonStudy personStudy : personStudies) {
                        items.add(new ExamTableUtil.PersonStudyTableRow(personStudy, priceList));
                    }
                    for (ExamTableUtil.PersonStudyTableRow item : items) {
                        if (item.personStudy.getIncludePayment()) {
                            if (item.cost != null) {
                                totalSum += item.cost.floatValue();
                            }
                        }
                    }

                    List<ExamTableUtil.PersonSpecTableRow> persons;
                    persons = buildSpecItems(examination, priceList);
                    for (ExamTableUtil.PersonSpecTableRow personSpec : persons) {
                        if (personSpec.personSpec.getIncludePayment()) {
                            if (personSpec.cost != null) {
                                totalSum += personSpec.cost.floatValue();
                            }
                        }
                    }

                    List<ExamTableUtil.PersonServiceTableRow> serviceItems;
                    serviceItems = buildServiceItems(examination, priceList);
                    for (ExamTableUtil.PersonServiceTableRow serviceItem : serviceItems) {
                        if (serviceItem.cost != null) {
                            totalSum += serviceItem.cost.floatValue();
                        }
                    }
                } else {
                    // Without a price list the same inclusion rules apply to the costs stored on
                    // the examination's own lists.
                    List<PersonStudy> personStudies = examination.getListPersonStudy();
                    for (PersonStudy personStudy : personStudies) {
                        if (personStudy.getIncludePayment() && personStudy.getCost() != null) {
                            totalSum += personStudy.getCost();
                        }
                    }

                    List<PersonSpec> personSpecs = examination.getListPersonSpec();
                    for (PersonSpec personSpec : personSpecs) {
                        if (personSpec.getIncludePayment() && personSpec.getCost() != null) {
                            totalSum += personSpec.getCost();
                        }
                    }

                    List<PersonService> personServices = examination.getListPersonService();
                    for (PersonService personService : personServices) {
                        if (personService.getCost() != null) {
                            totalSum += personService.getCost();
                        }
                    }
                }

                // записываем общую сумму всех операций
                PaymentExportDialog.this.workbook.writeLabel(11, local, ExaminationUtils2.formatCurrency((Float) totalSum));

                // The total was written to column 11, boxed to Float for formatCurrency; the row
                // advances before the cancel check, so a cancel keeps the row just written but
                // never publishes its index.
                local++;

                // обновление интерфейса:
                index = new Integer(i);
                // выходим из цикла в случае отмены операции:
                if (progressDialog.cancelled) {
                    break;
                }

                publish(new Integer[]{index});
            }

            // Nothing is returned; done() calls get() only to surface an exception.
            return null;
        }
    }
}
