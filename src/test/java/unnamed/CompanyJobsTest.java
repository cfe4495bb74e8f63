/*
 * Drives the running program through its own Swing windows and checks the results on screen and in
 * the database. setUp stores two catalogue factors, starts MainController2 and opens the
 * organisations view. It keeps the frame, the CompanyRegistersPanel and that panel's table of
 * lists in static fields that every test shares. Swing state is touched only through edt and run,
 * which block the test thread until the event thread is done; database checks go through fresh.
 * Tests that need a company each create one under its own name, so no test relies on another's
 * data.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unnamed.SwingDriver.*;

import examinations302.entities.Company;
import examinations302.entities.Examination;
import examinations302.entities.ExaminationFactor;
import examinations302.entities.Factor;
import examinations302.entities.FactorSpec;
import examinations302.entities.FactorStudy;
import examinations302.entities.Person;
import examinations302.entities.RegisterExaminations;
import examinations302.entities.Study;
import examinations302.entities.forTable.CompanyForTable;
import examinations302.utilities.CurrentClient;
import examinations302.utilities.HibernateUtil;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import jxl.Sheet;
import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableWorkbook;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import ru.medsoftpro.util.SDataTextField;
import ru.medsoftpro.util.table.PanelGradualTable;
import ru.medsoftpro.util.table.PanelWithTable;
import ru.medsoftpro.util.table.TableRow;

/**
 * Jobs: organisations, their lists and price lists, from program 1's start
 * (MainController2) through Файл › Редактирование организаций, the CompanyRegistersPanel buttons and
 * the dialogs they open. Test catalogue: factor "91.1" (therapist, audiometry).
 */
@Timeout(60)
class CompanyJobsTest {

    /**
     * Working folder from TestHome.prepare; the price files are written there.
     */
    static File dir;
    static ExamMainFrame frame;
    static CompanyRegistersPanel orgs;
    static PanelGradualTable lists;
    /**
     * Database id of factor 91.1; passing it to exam gives a worker that factor.
     */
    static int factorId;

    @BeforeAll
    static void setUp() throws Exception {
        dir = TestHome.prepare();
        // The catalogue is written on the event thread before the program starts. The session is
        // closed so the program begins with a new one.
        run(() -> {
            factor("0", null);
            factorId = factor("91.1", "Аудиометрия (тест)");
            HibernateUtil.closeSession();
            new MainController2(new SplashFrame()).start();
        });
        frame = waitWindow(ExamMainFrame.class, w -> true);
        menu("Редактирование организаций");
        orgs = edt(() -> find(frame, CompanyRegistersPanel.class, p -> true));
        waitFor(() -> edt(orgs::isShowing));
        // The organisations panel holds two PanelGradualTables. The one that is not companyTable
        // is the table of the selected company's lists, kept as lists.
        lists = edt(() -> find(orgs, PanelGradualTable.class, t -> t != orgs.companyTable));
    }

    /** Every test starts on the organisations view. */
    @BeforeEach
    void showOrganisations() {
        // Skips the menu when the view is already showing. After a test that switched to the
        // journal view, the view is reopened through the menu.
        if (!edt(orgs::isShowing)) {
            menu("Редактирование организаций");
            waitFor(() -> edt(orgs::isShowing));
        }
    }

    @AfterEach
    void closeDialogs() {
        // Disposes every showing dialog, such as a message box left open by a failed assertion, so
        // the next test starts with none in the way.
        run(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    w.dispose();
                }
            }
        });
    }

    // ---- jobs ----

    @Test
    void createAndEditCompany() {
        CompanyDialog d = open(companyTip("Добавить организацию"), CompanyDialog.class);
        fillCompany(d, "ООО \"Ромашка\"");
        click(button(d, "ОК"));
        gone(d);
        // The id is taken from the selected table row, which is the company just saved.
        int id = edt(() -> orgs.companyTable.getSelectedTableRow().getId());
        Company c = fresh(() -> ExaminationDao.findCompanyById(id));
        assertEquals("ООО \"Ромашка\"", c.getCompanyName());
        assertEquals("1027700132195", c.getOgrn());
        assertEquals("01.11", c.getOkved());
        assertEquals("Ленина", c.getStreet());
        // a new company starts with its preliminary list
        waitFor(() -> rows(lists).size() == 1);

        CompanyDialog e = open(companyTip("Редактировать организацию"), CompanyDialog.class);
        assertEquals("ООО \"Ромашка\"", edt(() -> text(e, "COMPANY_NAME")));
        run(() -> ((JTextComponent) named(e, "COMPANY_SHORT_NAME")).setText("Ромашка плюс"));
        click(button(e, "ОК"));
        gone(e);
        assertEquals("Ромашка плюс", fresh(() -> ExaminationDao.findCompanyById(id)).getCompanyShortName());
        // Column 0 of the company table shows the short name, so the edit must reach the selected
        // row.
        assertEquals("Ромашка плюс", edt(() -> orgs.companyTable.getSelectedTableRow().getColumnValue(0)));
    }

    @Test
    void deleteAndRestoreCompany() {
        // company() creates the preliminary list and "Список 1"; with "Список 2" the company holds
        // three lists.
        int id = company("Удаляемая", "Список 1");
        // a list added later, as "Добавить список" saves it
        int later = edt(() -> register(ExaminationDao.findCompanyById(id), "Список 2"));
        select(orgs.companyTable, id);
        click(companyTip("Удалить организацию"));
        assertTrue(message("Да").contains("Организация будет удалена"));
        waitFor(() -> !rows(orgs.companyTable).contains(id));
        Company c = fresh(() -> ExaminationDao.findCompanyById(id));
        // Deleting a company marks it and every one of its lists as deleted; all three are counted
        // below.
        assertTrue(c.getDeleted());
        assertTrue(c.getRegistersExaminations().stream().allMatch(RegisterExaminations::getDeleted));
        assertEquals(3, c.getRegistersExaminations().size());
        // The panel keeps the deleted company as selectedCompany after its row leaves the table.
        assertEquals(id, orgs.selectedCompany.getId());

        showDeleted(true);
        waitFor(() -> rows(orgs.companyTable).contains(id));
        select(orgs.companyTable, id);
        assertTrue(edt(() -> ((CompanyForTable) orgs.companyTable.getSelectedTableRow()).isDeleted()));
        click(companyTip("Восстановить"));
        waitFor(() -> !fresh(() -> ExaminationDao.findCompanyById(id)).getDeleted());
        // the lists stay deleted until restored one by one
        assertNull(fresh(() -> ExaminationDao.findRegisterExaminationsById(later)));
        // Turns the filter off again so later tests see only live companies; the restored one
        // still shows.
        showDeleted(false);
        waitFor(() -> rows(orgs.companyTable).contains(id));
    }

    @Test
    void mergeCompanies() {
        int a = company("Основная", "Общий список");
        int b = company("Присоединяемая", "Общий список");
        // get(0) is the preliminary list, which company() adds before the named one.
        int bPrelim = fresh(() -> ExaminationDao.findCompanyById(b).getRegistersExaminations().get(0).getId());
        // The worker sits in b's unnamed preliminary list, so the merge has to move it to a.
        int worker = exam(bPrelim, "Гусев");
        select(orgs.companyTable, a);
        CompanyMergeDialog d = open(companyTip("Объединить организацию с другой"), CompanyMergeDialog.class);
        PanelGradualTable t = find(d, PanelGradualTable.class, x -> true);
        waitFor(() -> rows(t).contains(b));
        select(t, b);
        click(button(d, "Далее >>"));
        click(button(d, "Готово"));
        gone(d);
        // merged is read after the dialog has closed, as the outcome of the merge.
        assertTrue(d.merged);
        waitFor(() -> !rows(orgs.companyTable).contains(b));
        assertTrue(fresh(() -> ExaminationDao.findCompanyById(b)).getDeleted());
        Company c = fresh(() -> ExaminationDao.findCompanyById(a));
        // Both companies had a list named Общий список, so the one taken over gets the suffix (1).
        // The unnamed preliminary list has a null name and is filtered out.
        assertEquals(Set.of("Общий список", "Общий список (1)"), c.getRegistersExaminations().stream()
                .map(RegisterExaminations::getRegisterName).filter(n -> n != null).collect(Collectors.toSet()));
        // the workers of the unnamed preliminary list join the company's own one
        assertEquals(a, fresh(() -> ExaminationDao.findExaminationById(worker)).getRegisterExaminations().getCompany().getId());
        // a is left with three lists: its preliminary list and the two named ones.
        waitFor(() -> rows(lists).size() == 3);
    }

    /** A company whose preliminary list is deleted takes over the other's preliminary list with its workers. */
    @Test
    void mergeIntoCompanyWithoutPreliminaryList() {
        int a = company("Без предварительного", null);
        // Marks a's only list as deleted, so a has no live preliminary list when b is merged in.
        run(() -> {
            RegisterExaminations r = ExaminationDao.findCompanyById(a).getRegistersExaminations().get(0);
            r.setDeleted(true);
            ExaminationDao.saveOrUpdateEntity(r);
        });
        int b = company("Присоединяемая 2", null);
        int worker = exam(fresh(() -> ExaminationDao.findCompanyById(b).getRegistersExaminations().get(0).getId()), "Зуев");
        select(orgs.companyTable, a);
        CompanyMergeDialog d = open(companyTip("Объединить организацию с другой"), CompanyMergeDialog.class);
        select(find(d, PanelGradualTable.class, x -> true), b);
        click(button(d, "Далее >>"));
        click(button(d, "Готово"));
        gone(d);
        assertEquals(a, fresh(() -> ExaminationDao.findExaminationById(worker)).getRegisterExaminations().getCompany().getId());
    }

    @Test
    void addAndEditList() {
        int id = company("Списочная", null);
        select(orgs.companyTable, id);
        StaffListDialog d = open(listTip("Добавить список"), StaffListDialog.class);
        // The suggested name carries a four-digit year.
        assertTrue(edt(() -> text(d, "LIST_NAME")).matches("Список контингента лиц за \\d{4} г\\."));
        // Type index 0 makes the list periodic and index 1 preliminary, as the getPeriodic checks
        // show; date(2031, 3) is 1 March 2031.
        fillList(d, "Периодический 2031", 0, date(2031, 3));
        run(() -> ((JTextComponent) named(d, "REPRESENTATIVE")).setText("Иванов И.И."));
        click(button(d, "ОК"));
        gone(d);
        int reg = d.register.getId();
        RegisterExaminations r = fresh(() -> ExaminationDao.findRegisterExaminationsById(reg));
        assertTrue(r.getPeriodic());
        assertEquals("Иванов И.И.", r.getRepresentative());
        assertEquals(date(2031, 3), r.getDateCreate());
        // The new list ends up selected in the list table.
        assertEquals(reg, edt(() -> lists.getSelectedTableRow().getId()));

        // an edit that keeps the name: only the date and the type change
        StaffListDialog e = open(listTip("Редактировать список"), StaffListDialog.class);
        assertEquals("Периодический 2031", edt(() -> text(e, "LIST_NAME")));
        fillList(e, "Периодический 2031", 1, date(2031, 5));
        click(button(e, "ОК"));
        gone(e);
        assertTrue(e.saved);
        r = fresh(() -> ExaminationDao.findRegisterExaminationsById(reg));
        assertFalse(r.getPeriodic());
        assertEquals(date(2031, 5), r.getDateCreate());
    }

    @Test
    void copyListFromExisting() {
        int id = company("Копирующая", "Исходный");
        // Index 1 is the named periodic list Исходный.
        int src = fresh(() -> ExaminationDao.findCompanyById(id).getRegistersExaminations().get(1).getId());
        // With factorId, exam runs ExaminationBuilder on the worker, which supplies the
        // specialists and studies the copy must repeat.
        int worker = exam(src, "Зайцев", factorId);
        int copy = copyList(id, src).createdRegister.getId();
        Examination old = fresh(() -> ExaminationDao.findExaminationById(worker));
        RegisterExaminations r = ExaminationDao.findRegisterExaminationsById(copy);
        assertEquals("Копия - Исходный", r.getRegisterName());
        assertTrue(r.getPeriodic());
        assertEquals(1, old.getFactors().size());
        assertEquals(1, r.getExaminations().size());
        Examination e = r.getExaminations().get(0);
        // The copy is a new Examination for the same Person, with profession, factor, specialists
        // and studies carried over.
        assertFalse(e.getId().equals(worker));
        assertEquals(old.getPerson().getId(), e.getPerson().getId());
        assertEquals("Сварщик", e.getProfession());
        assertEquals(List.of("91.1"), e.getFactors().stream().map(f -> f.getFactor().getFactorId()).collect(Collectors.toList()));
        assertTrue(e.getListPersonStudy().stream().anyMatch(s -> "Аудиометрия (тест)".equals(s.getStudy().getStudy())));
        assertEquals(old.getListPersonSpec().stream().map(s -> s.getSpecialist().getId()).collect(Collectors.toSet()),
                e.getListPersonSpec().stream().map(s -> s.getSpecialist().getId()).collect(Collectors.toSet()));
        assertEquals(old.getListPersonStudy().size(), e.getListPersonStudy().size());
    }

    @Test
    void mergeLists() {
        int id = company("Объединяющая", "Весна");
        int spring = fresh(() -> ExaminationDao.findCompanyById(id).getRegistersExaminations().get(1).getId());
        int autumn = edt(() -> register(ExaminationDao.findCompanyById(id), "Осень"));
        int w1 = exam(spring, "Орлов");
        int w2 = exam(autumn, "Соколов");
        select(orgs.companyTable, id);
        waitFor(() -> rows(lists).contains(autumn));
        select(lists, spring);
        MergeListsDialog d = open(listTip("Объединить список с другим"), MergeListsDialog.class);
        PanelGradualTable t = find(d, PanelGradualTable.class, x -> true);
        // The merge dialog offers only the company's other lists: neither spring itself nor the
        // preliminary list.
        waitFor(() -> rows(t).equals(List.of(autumn)));
        // the row's cells under their own headers
        assertEquals(4, edt(() -> t.getTable().getColumnCount()));
        // Column 1 holds the list name.
        assertEquals("Осень", edt(() -> t.getTable().getValueAt(0, 1)));
        select(t, autumn);
        click(button(d, "Далее >>"));
        click(button(d, "Готово"));
        gone(d);
        assertTrue(d.merged);
        waitFor(() -> !rows(lists).contains(autumn));
        assertEquals(Set.of(w1, w2), fresh(() -> ExaminationDao.findRegisterExaminationsById(spring)).getExaminations()
                .stream().map(Examination::getId).collect(Collectors.toSet()));
        // The list merged away comes back as null, the same as a deleted list.
        assertNull(fresh(() -> ExaminationDao.findRegisterExaminationsById(autumn)));
    }

    /** A list copied earlier in the run, merged into its source: its workers move for good. */
    @Test
    void mergeCopiedList() {
        int id = company("Копия и слияние", "Основной");
        int src = fresh(() -> ExaminationDao.findCompanyById(id).getRegistersExaminations().get(1).getId());
        exam(src, "Титов");
        RegisterCopyDialog c = copyList(id, src);
        int copy = c.createdRegister.getId();
        // Id of the worker's examination inside the copy, not of the original.
        int moved = edt(() -> c.createdRegister.getExaminations().get(0).getId());
        select(lists, src);
        MergeListsDialog d = open(listTip("Объединить список с другим"), MergeListsDialog.class);
        PanelGradualTable t = find(d, PanelGradualTable.class, x -> true);
        waitFor(() -> rows(t).contains(copy));
        select(t, copy);
        click(button(d, "Далее >>"));
        click(button(d, "Готово"));
        gone(d);
        // The copy's examination now belongs to src, so the merge moved it rather than copying it
        // again.
        assertTrue(fresh(() -> ExaminationDao.findRegisterExaminationsById(src)).getExaminations()
                .stream().anyMatch(e -> e.getId() == moved));
    }

    @Test
    void deleteAndRestoreList() {
        int id = company("Со списком", "Удаляемый список");
        int reg = fresh(() -> ExaminationDao.findCompanyById(id).getRegistersExaminations().get(1).getId());
        select(orgs.companyTable, id);
        waitFor(() -> rows(lists).contains(reg));
        select(lists, reg);
        click(listTip("Удалить список"));
        assertTrue(message("Да").contains("Список сотрудников будет удален"));
        waitFor(() -> !rows(lists).contains(reg));
        // A deleted list is no longer found by findRegisterExaminationsById.
        assertNull(fresh(() -> ExaminationDao.findRegisterExaminationsById(reg)));
        // deletedRegister keeps the list just deleted.
        assertEquals(reg, orgs.deletedRegister.getId());

        // The deleted list shows again only with the filter on and its company selected again.
        showDeleted(true);
        select(orgs.companyTable, id);
        waitFor(() -> rows(lists).contains(reg));
        select(lists, reg);
        click(listTip("Восстановить"));
        waitFor(() -> fresh(() -> ExaminationDao.findRegisterExaminationsById(reg)) != null);
        showDeleted(false);
    }

    @Test
    void priceListEditImportExportTemplate() throws Exception {
        int id = company("Прайсовая", null);
        select(orgs.companyTable, id);
        PriceListForm f = open(companyTip("Стоимость обследований"), PriceListForm.class);
        File template = new File(dir, "priceTemplate.xls");
        // The template is written first. Column 1 holds specialist names under the header row, and
        // column 2 takes the price.
        click(button(f, "Создать файл шаблона для импорта"));
        chooseFile(template);
        assertTrue(message("Отмена").contains("Данные экспортированы в файл успешно"));
        // the user fills in prices in the template
        File filled = new File(dir, "prices.xls");
        Workbook in = Workbook.getWorkbook(template);
        assertEquals("Специалист", in.getSheet(0).getCell(1, 0).getContents());
        WritableWorkbook out = Workbook.createWorkbook(filled, in);
        // Row 0 is the header, so rows start at 1. Only терапевт and хирург get a price: one
        // written as text with a comma and a currency word, one as a bare number.
        for (int r = 1; r < in.getSheet(0).getRows(); r++) {
            String name = in.getSheet(0).getCell(1, r).getContents();
            if (name.equals("терапевт") || name.equals("хирург")) {
                out.getSheet(0).addCell(new Label(2, r, name.equals("терапевт") ? "350,50 руб." : "100"));
            }
        }
        out.write();
        out.close();

        click(button(f, "Импортировать из файла..."));
        chooseFile(filled);
        PanelWithTable specs = find(f, PanelWithTable.class, x -> true);
        waitFor(() -> rows(specs).size() == 14);
        run(() -> specs.setSelectedRow(specs.getObjectTableModel().getList().stream()
                .filter(r -> r.getColumnValue(0).equals("хирург")).findFirst().get()));
        // хирург's imported price of 100 is replaced by 400 through the price dialog, opened from
        // the enabled button with that tooltip.
        PriceEditDialog p = open(edt(() -> find(f, AbstractButton.class, b -> "Редактировать цену".equals(b.getToolTipText()) && b.isEnabled())), PriceEditDialog.class);
        run(() -> find(p, JTextComponent.class, x -> true).setText("400"));
        click(button(p, "ОК"));
        gone(p);

        File exported = new File(dir, "study_prices.xls");
        click(button(f, "Выгрузить в файл"));
        chooseFile(exported);
        assertTrue(message("Отмена").contains("Данные экспортированы в файл успешно"));
        Sheet sheet = Workbook.getWorkbook(exported).getSheet(0);
        String cells = "";
        for (int r = 1; r < sheet.getRows(); r++) {
            // Non-breaking spaces in the exported cells become ordinary spaces before matching.
            cells += sheet.getCell(1, r).getContents() + "=" + sheet.getCell(2, r).getContents().replace('\u00a0', ' ') + ";";
        }
        // The text "350,50 руб." was read as 350.5, and уролог, never priced, exports an empty
        // cell.
        assertTrue(cells.contains("терапевт=350,5"), cells);
        assertTrue(cells.contains("хирург=400"), cells);
        assertTrue(cells.contains("уролог=;"), cells);

        click(button(f, "Закрыть"));
        gone(f);
        // Closing the form stores the prices with the company; they are read back from the
        // database, not from the form.
        List<TableRow> saved = new PriceList(fresh(() -> ExaminationDao.findCompanyById(id)).getPriceList()).toRows("sp");
        assertEquals(350.5f, price(saved, "терапевт"));
        assertEquals(400f, price(saved, "хирург"));
        // With no price for уролог, price() returns null.
        assertNull(price(saved, "уролог"));
    }

    @Test
    void openListInContingentView() {
        int id = company("Контингентная", "Список цеха");
        int reg = fresh(() -> ExaminationDao.findCompanyById(id).getRegistersExaminations().get(1).getId());
        int kept = exam(reg, "Уникальнов");
        int other = exam(reg, "Второв");
        int gone = exam(reg, "Ушедший");
        // Marks the third worker deleted, so by default the journal shows only the first two.
        run(() -> {
            Examination e = ExaminationDao.findExaminationById(gone);
            e.setDeleted(true);
            ExaminationDao.saveOrUpdateEntity(e);
            HibernateUtil.closeSession();
        });
        select(orgs.companyTable, id);
        waitFor(() -> rows(lists).contains(reg));
        select(lists, reg);
        click(listTip("Перейти к журналу"));
        ExaminationListPanel list = edt(() -> find(frame, ExaminationListPanel.class, p -> true));
        waitFor(() -> edt(list::isShowing));
        assertEquals(reg, list.getCurrentRegister().getId());
        // The rows come in the order the workers were added.
        waitFor(() -> rows(list.table).equals(List.of(kept, other)));
        // The toggle is clicked twice: once to show the deleted worker, once to hide it again.
        click(find(list, AbstractButton.class, b -> "Показывать удаленных пациентов".equals(b.getText())));
        waitFor(() -> rows(list.table).size() == 3);
        click(find(list, AbstractButton.class, b -> "Показывать удаленных пациентов".equals(b.getText())));
        waitFor(() -> rows(list.table).size() == 2);
        run(() -> {
            javax.swing.JTextField search = find(list, javax.swing.JTextField.class, t -> String.valueOf(t.getToolTipText()).contains("номер медосмотра"));
            // The search leaves only Уникальнов, although both live workers share the first name
            // Тест.
            search.setText("уни тест");
            search.postActionEvent();
        });
        waitFor(() -> rows(list.table).equals(List.of(kept)));
    }

    // ---- rules and error paths ----

    @Test
    void companyFieldChecksRefuseEmptyFields() {
        int before = fresh(() -> ExaminationDao.countCompanies(false, true));
        CompanyDialog d = open(companyTip("Добавить организацию"), CompanyDialog.class);
        // OK on an empty form gives one message naming every missing field.
        click(button(d, "ОК"));
        String all = message(null);
        for (String m : List.of("населенного пункта", "наименование организации", "ОКВЭД", "номер дома",
                "улицы", "форма собственности", "региона")) {
            assertTrue(all.contains(m), all);
        }
        // With everything but the name filled in, the message names only the organisation name.
        fillCompany(d, "");
        click(button(d, "ОК"));
        assertEquals("не введено наименование организации", message(null));
        // A refused form stays open and unsaved, and the company count does not change.
        assertTrue(d.isShowing());
        assertFalse(d.saved);
        assertEquals(before, (int) fresh(() -> ExaminationDao.countCompanies(false, true)));
    }

    @Test
    void listChecksRefuseEmptyAndDuplicateNames() {
        int id = company("Проверочная", "Основной 2031");
        select(orgs.companyTable, id);
        StaffListDialog d = open(listTip("Добавить список"), StaffListDialog.class);
        fillList(d, "", 0, date(2031, 1));
        click(button(d, "ОК"));
        assertEquals("Не введено название списка", message(null));
        // The duplicate check ignores case: "основной 2031" clashes with the existing Основной
        // 2031.
        fillList(d, "основной 2031", 0, date(2031, 1));
        click(button(d, "ОК"));
        assertEquals("Список с таким названием уже существует", message(null));
        assertFalse(d.saved);
        // the same name is free among the preliminary lists
        fillList(d, "основной 2031", 1, date(2031, 1));
        click(button(d, "ОК"));
        gone(d);
        assertTrue(d.saved);
        assertFalse(fresh(() -> ExaminationDao.findRegisterExaminationsById(d.register.getId())).getPeriodic());
    }

    @Test
    void mergedListMayNotTakeTheOtherListsName() {
        int id = company("Именная", "Первый");
        int first = fresh(() -> ExaminationDao.findCompanyById(id).getRegistersExaminations().get(1).getId());
        int second = edt(() -> register(ExaminationDao.findCompanyById(id), "Второй"));
        select(orgs.companyTable, id);
        waitFor(() -> rows(lists).contains(second));
        select(lists, first);
        MergeListsDialog d = open(listTip("Объединить список с другим"), MergeListsDialog.class);
        PanelGradualTable t = find(d, PanelGradualTable.class, x -> true);
        waitFor(() -> rows(t).contains(second));
        select(t, second);
        click(button(d, "Далее >>"));
        // The merge dialog's second page has a LIST_NAME field. A name equal to the other list's,
        // in any case, is refused.
        run(() -> ((JTextComponent) named(d, "LIST_NAME")).setText("второй"));
        click(button(d, "Готово"));
        assertEquals("Список с таким названием уже существует", message(null));
        assertFalse(d.merged);
        // After the refusal nothing is merged, and the second list still exists.
        assertTrue(fresh(() -> ExaminationDao.findRegisterExaminationsById(second)) != null);
    }

    @Test
    void buttonsFollowSelectionDeletionAndLevel() {
        int id = company("Кнопочная", "Список");
        int reg = fresh(() -> ExaminationDao.findCompanyById(id).getRegistersExaminations().get(1).getId());
        int prelim = fresh(() -> ExaminationDao.findCompanyById(id).getRegistersExaminations().get(0).getId());
        // With no company selected, none of the three buttons is enabled.
        run(() -> orgs.companyTable.getTable().clearSelection());
        assertEquals("", enabled("Редактировать организацию", "Удалить организацию", "Добавить список"));
        select(orgs.companyTable, id);
        waitFor(() -> rows(lists).contains(reg));
        // the unnamed preliminary list can't be edited, deleted, merged or priced
        select(lists, prelim);
        assertEquals("Добавить список Перейти к журналу ", enabled("Добавить список", "Редактировать список",
                "Удалить список", "Объединить список с другим", "Перейти к журналу"));
        select(lists, reg);
        assertEquals("Редактировать список Удалить список ", enabled("Редактировать список", "Удалить список"));
        // The user level is saved here and restored in finally, so later tests keep the normal
        // rights even when an assertion fails.
        Integer level = CurrentClient.getInstance().getClient().getLevel();
        try {
            CurrentClient.getInstance().getClient().setLevel(UserRole.READER);
            // updateButtonStates is called so the buttons reflect the new level.
            run(orgs::updateButtonStates);
            // A READER can still open the organisation editor but can merge neither organisations
            // nor lists.
            assertEquals("Редактировать организацию ", enabled("Редактировать организацию",
                    "Объединить организацию с другой", "Объединить список с другим"));
        } finally {
            CurrentClient.getInstance().getClient().setLevel(level);
            run(orgs::updateButtonStates);
        }
    }

    @Test
    void priceImportRejectsAFileOfAnotherLayout() throws Exception {
        File wrong = new File(dir, "wrong.xls");
        WritableWorkbook w = Workbook.createWorkbook(wrong);
        // A sheet with only Фамилия in its first cell, which is not the template's layout.
        w.createSheet("Лист1", 0).addCell(new Label(0, 0, "Фамилия"));
        w.write();
        w.close();
        int id = company("Неверный файл", null);
        select(orgs.companyTable, id);
        PriceListForm f = open(companyTip("Стоимость обследований"), PriceListForm.class);
        click(button(f, "Импортировать из файла..."));
        chooseFile(wrong);
        assertEquals("Неверный формат файла", message(null));
        // A rejected file leaves the table empty.
        assertTrue(rows(find(f, PanelWithTable.class, x -> true)).isEmpty());
    }

    // ---- data through the program's DAO (on the event thread, whose session the panel uses) ----

    /** A catalogue factor with the therapist and, if named, a study. */
    static int factor(String code, String study) {
        // Returns the generated id. The FactorSpec and FactorStudy links are saved after the
        // Factor, so they refer to a stored row.
        Factor f = new Factor();
        f.setFactorId(code);
        f.setFactorDescript("Фактор " + code);
        f.setAltExam("");
        ExaminationDao.saveOrUpdateEntity(f);
        FactorSpec fs = new FactorSpec();
        fs.setFactor(f);
        fs.setSpecialist(ExaminationDao.findSpecialistById(229376));
        ExaminationDao.saveOrUpdateEntity(fs);
        if (study != null) {
            Study st = new Study();
            st.setStudy(study);
            ExaminationDao.saveOrUpdateEntity(st);
            FactorStudy fst = new FactorStudy();
            fst.setFactor(f);
            fst.setStudy(st);
            ExaminationDao.saveOrUpdateEntity(fst);
        }
        return f.getId();
    }

    /** A company with its unnamed preliminary list and, if named, a periodic list. */
    static int company(String name, String periodic) {
        // Built on the event thread, in the session the panel uses. The preliminary list is added
        // to the company's collection before the company is saved.
        int id = edt(() -> {
            Company c = new Company();
            c.setCompanyName(name);
            c.setOwnership("частная");
            c.setOkved("01.11");
            c.setRegion("Тверская обл.");
            c.setVillage("Тверь");
            c.setStreet("Мира");
            c.setHouse("1");
            RegisterExaminations prelim = new RegisterExaminations();
            prelim.setPeriodic(false);
            prelim.setDateCreate(new Date());
            prelim.setCompany(c);
            c.getRegistersExaminations().add(prelim);
            ExaminationDao.saveOrUpdateEntity(c);
            if (periodic != null) {
                register(c, periodic);
            }
            return c.getId();
        });
        // The table is reloaded by hand because the company was not saved through the panel; the
        // call then waits until the new row appears.
        run(orgs::reloadCompanies);
        waitFor(() -> rows(orgs.companyTable).contains(id));
        return id;
    }

    /** The list src copied through RegisterCopyDialog, as the list view starts it; returns once the copy is listed. */
    static RegisterCopyDialog copyList(int companyId, int src) {
        select(orgs.companyTable, companyId);
        RegisterCopyDialog d = open(listTip("Создать список на основе существующего"), RegisterCopyDialog.class);
        PanelGradualTable t = find(d, PanelGradualTable.class, x -> true);
        waitFor(() -> rows(t).contains(src));
        select(t, src);
        click(button(d, "Готово"));
        // copied turns true when the copy is done; createdRegister then holds the new list, which
        // is awaited in the list table.
        waitFor(() -> d.copied);
        waitFor(() -> rows(lists).contains(d.createdRegister.getId()));
        return d;
    }

    /** A periodic list saved as StaffListDialog saves it: the list knows its company. */
    static int register(Company c, String name) {
        // Only the list's side of the link is set; the company's own collection is not changed
        // here.
        RegisterExaminations r = new RegisterExaminations();
        r.setCompany(c);
        r.setCompanyName(c.getCompanyName());
        r.setRegisterName(name);
        r.setPeriodic(true);
        r.setDateCreate(new Date());
        ExaminationDao.saveOrUpdateEntity(r);
        return r.getId();
    }

    /** A worker with a direction, as the list view's dialogs save them. */
    static int exam(int registerId, String surname, Integer... factorIds) {
        // Runs on the event thread and closes its session at the end, so the next reads start in a
        // new session.
        return edt(() -> {
            Person p = new Person();
            p.setSurname(surname);
            p.setName("Тест");
            p.setSex(0);
            p.setDateBirth(date(1980, 1));
            ExaminationDao.saveOrUpdateEntity(p);
            Examination e = new Examination();
            e.setPerson(p);
            e.setDateEnter(new Date());
            e.setRegisterExaminations(ExaminationDao.findRegisterExaminationsById(registerId));
            // Every worker made here has a periodic direction.
            e.setTypeDirection(ExaminationUtils2.PERIODIC.intValue);
            e.setProfession("Сварщик");
            ExaminationDao.saveExamination(e);
            for (Integer id : factorIds) {
                ExaminationFactor f = new ExaminationFactor();
                f.setFactor(ExaminationDao.findFactorById(id));
                f.setExamination(e);
                ExaminationDao.saveOrUpdateEntity(f);
                e.getFactors().add(f);
            }
            // With factors, ExaminationBuilder runs on the examination and it is saved again;
            // without factors, the worker has none.
            if (factorIds.length > 0) {
                new ExaminationBuilder(e).save();
                ExaminationDao.saveExamination(e);
            }
            HibernateUtil.closeSession();
            return e.getId();
        });
    }

    /** Reads on the test thread in a new session, so it sees what is stored. */
    static <T> T fresh(Callable<T> read) {
        // Closing first drops anything the test thread's session had cached, e.g. a Company read
        // before the panel changed it.
        HibernateUtil.closeSession();
        try {
            return read.call();
        } catch (Exception e) {
            // Any exception becomes unchecked, so callers need no throws clause.
            throw new IllegalStateException(e);
        }
    }

    /**
     * month is 1-based: date(2031, 3) is 1 March 2031 at midnight, since clear() zeroes the time.
     */
    static Date date(int year, int month) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        return c.getTime();
    }

    /**
     * Matches column 0 by name. Returns null when no row has that name or when its price is null.
     */
    static Float price(List<TableRow> rows, String name) {
        return rows.stream().filter(r -> r.getColumnValue(0).equals(name)).findFirst()
                .map(r -> ((PriceList.PriceRow) r).price).orElse(null);
    }

    // ---- driving the panel and its dialogs ----

    static void fillCompany(Container d, String name) {
        run(() -> {
            // Values for eight named fields; createAndEditCompany expects these values back in the
            // stored Company.
            String[][] values = {{"COMPANY_NAME", name}, {"OWNERSHIP", "частная"}, {"OKVED", "01.11"},
                {"OGRN", "1027700132195"}, {"REGION", "Тверская обл."}, {"VILLAGE", "Тверь"},
                {"STREET", "Ленина"}, {"HOUSE", "5"}};
            for (String[] v : values) {
                ((JTextComponent) named(d, v[0])).setText(v[1]);
            }
        });
    }

    static void fillList(Container d, String name, int type, Date created) {
        run(() -> {
            ((JTextComponent) named(d, "LIST_NAME")).setText(name);
            ((JComboBox<?>) named(d, "TYPE")).setSelectedIndex(type);
            ((SDataTextField) named(d, "DATE_CREATE")).setDateValue(created);
        });
    }

    static AbstractButton companyTip(String tip) {
        // The company buttons sit in the company table's parent container and are found there by
        // tooltip.
        return edt(() -> tip(orgs.companyTable.getParent(), tip));
    }

    static AbstractButton listTip(String tip) {
        return edt(() -> tip(lists.getParent(), tip));
    }

    /** The tooltips of those company and list buttons that are enabled, each followed by a space. */
    static String enabled(String... tips) {
        // Each tooltip is looked for among the company buttons first, then the list buttons. The
        // result keeps argument order, e.g. "Добавить список Перейти к журналу ".
        return edt(() -> {
            String s = "";
            for (String t : tips) {
                AbstractButton b = tip(orgs.companyTable.getParent(), t);
                b = b != null ? b : tip(lists.getParent(), t);
                s += b.isEnabled() ? t + " " : "";
            }
            return s;
        });
    }

    static void showDeleted(boolean on) {
        AbstractButton b = edt(() -> find(orgs, AbstractButton.class, x -> "Показывать удаленные организации и списки".equals(x.getText())));
        // Clicks only when the toggle is in the other state, then waits for the panel's
        // showDeleted to follow.
        if (edt(b::isSelected) != on) {
            click(b);
            waitFor(() -> orgs.showDeleted == on);
        }
    }

    static void menu(String text) {
        click(edt(() -> {
            // Only items directly inside the top-level menus are searched; no match gives null.
            for (int i = 0; i < frame.getJMenuBar().getMenuCount(); i++) {
                JMenu m = frame.getJMenuBar().getMenu(i);
                for (Component c : m.getMenuComponents()) {
                    if (c instanceof JMenuItem && text.equals(((JMenuItem) c).getText())) {
                        return (JMenuItem) c;
                    }
                }
            }
            return null;
        }));
    }

    static List<Integer> rows(PanelWithTable t) {
        // Ids in model order, read on the event thread.
        return edt(() -> t.getObjectTableModel().getList().stream().map(TableRow::getId).collect(Collectors.toList()));
    }

    static void select(PanelWithTable t, int id) {
        // Waits for the row first, so the get() below finds it.
        waitFor(() -> rows(t).contains(id));
        run(() -> t.setSelectedRow(t.getObjectTableModel().getList().stream().filter(r -> r.getId() == id).findFirst().get()));
    }

    static String text(Container c, String name) {
        // Not wrapped in edt; callers run it on the event thread.
        return ((JTextComponent) named(c, name)).getText();
    }

    static void chooseFile(File f) {
        // The chooser's dialog is found by its content; approveSelection completes the choice as
        // the approve button would.
        JDialog d = waitWindow(JDialog.class, w -> find(w, JFileChooser.class, c -> true) != null);
        run(() -> {
            JFileChooser c = find(d, JFileChooser.class, x -> true);
            c.setSelectedFile(f);
            c.approveSelection();
        });
    }

    /** The text of the message box now showing, closed with its button named press (null: the first). */
    static String message(String press) {
        JDialog box = waitWindow(JDialog.class, w -> find(w, JOptionPane.class, p -> true) != null);
        String text = edt(() -> String.valueOf(find(box, JOptionPane.class, p -> true).getMessage()));
        // A named button picks the answer, e.g. Да to confirm a deletion; null takes the first
        // button found.
        click(press == null ? find(box, AbstractButton.class, b -> true) : button(box, press));
        gone(box);
        return text;
    }

    // ---- Swing helpers ----

    static void run(Runnable r) {
        edt(() -> {
            r.run();
            return null;
        });
    }

    static <T> T edt(Callable<T> call) {
        // invokeLater queues the task, and get() blocks the test thread until the event thread has
        // run it. Called on the event thread itself, this would wait until the 60-second test
        // timeout.
        FutureTask<T> task = new FutureTask<>(call);
        SwingUtilities.invokeLater(task);
        try {
            return task.get();
        } catch (Exception e) {
            // An Error thrown on the event thread, such as a failed assertion, is rethrown as it
            // is so JUnit reports it. Any other exception is wrapped together with its cause.
            if (e.getCause() instanceof Error) {
                throw (Error) e.getCause();
            }
            throw new IllegalStateException(e.getCause());
        }
    }

    static AbstractButton button(Container c, String text) {
        // Only showing buttons match, so a button with the same text in a hidden part of a window
        // is skipped.
        return edt(() -> find(c, AbstractButton.class, b -> text.equals(b.getText()) && b.isShowing()));
    }

    static Component named(Container c, String name) {
        // Not wrapped in edt; callers call it from inside run or edt.
        return find(c, Component.class, x -> name.equals(x.getName()) && x.isShowing());
    }
}
