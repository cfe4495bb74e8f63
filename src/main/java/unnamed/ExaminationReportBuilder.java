/*
 * Builds a multi-page report in which each examination of the given list becomes one page holding
 * a single block filled from the direction.udx template. showReport calls buildBlock once per
 * examination, hands the pages to a new portrait PreviewManagerDialog, applies
 * ExaminationDao.configurePreview and starts it. buildBlock fills text fields from the shared
 * company record, the examination, its person and its factor rows, and skips any value that is
 * null.
 */
package unnamed;

import examinations302.entities.Company;
import examinations302.entities.Examination;
import examinations302.entities.ExaminationFactor;
import examinations302.entities.Person;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JFrame;

import ru.medsoftpro.report.PreviewManagerDialog;
import ru.medsoftpro.report.utilities.Block;
import ru.medsoftpro.report.utilities.Utils;

public final class ExaminationReportBuilder {
    private final List<Examination> examinations;
    private PreviewManagerDialog preview;
    private JFrame parent;
    public ExaminationReportBuilder(javax.swing.JFrame parent, List<Examination> examinations) {
        this.parent = parent;
        this.examinations = examinations;
    }
    /**
     * Page order follows the list order, and an empty list still opens a preview with no pages.
     * Each call replaces the preview field with a new dialog.
     */
    public final void showReport() {
        List<List<Block>> pages = new ArrayList<List<Block>>();
        for (Examination exam : examinations) {
            List<Block> blocks = new ArrayList<Block>();
            blocks.add(buildBlock(exam));
            pages.add(blocks);
        }
        preview = new PreviewManagerDialog(parent, pages, Utils.PORTRAIT_ORIENTATION, Utils.BLOCKS_WITH_VALUES);
        ExaminationDao.configurePreview(preview);
        preview.start();
    }
    private Block buildBlock(Examination exam) {
        String resource= "/examinations302/res/direction.udx";
        Block block= new Block(getClass().getResource(resource));
        // The company comes from the CompanyHolder singleton and must be non-null, because its
        // getters are called directly. The same record is used for every examination.
        Company company = CompanyHolder.getInstance().getCompany();
        StringBuilder sb = new StringBuilder();
        // Joins only the parts that are present, so name, ownership and OKVED give "Name; форма
        // собственности: X; ОКВЭД: Y". The result is never null, so COMPANY_NAME is always added,
        // possibly as an empty string.
        if (company.getCompanyName() != null) sb.append(company.getCompanyName());
        if (company.getOwnership() != null) sb.append("; форма собственности: ").append(company.getOwnership());
        if (company.getOkved() != null) sb.append("; ОКВЭД: ").append(company.getOkved());
        addIfNotNull(block, "COMPANY_NAME", sb.toString());
        String adress= ExaminationUtils2.getCompanyAddress(company);
        addIfNotNull(block, "COMPANY_ADRESS", adress);
        if (exam.getHospital() != null) {
            addIfNotNull(block, "HOSPITAL", exam.getHospital().getHospitalName() + "; " + exam.getHospital().getAdress());
            addIfNotNull(block, "OGRN", exam.getHospital().getOgrn()); }
        // Exactly one line is added: TYPE_1 when the direction type equals PRELIMINARY.intValue,
        // otherwise TYPE_2. getTypeDirection must be non-null.
        if (exam.getTypeDirection().equals(ExaminationUtils2.PRELIMINARY.intValue)) block.addLine("TYPE_1"); 
            else block.addLine("TYPE_2");
        Person person= exam.getPerson();
        String fullName= ExaminationUtils2.getFullName(person.getSurname(), person.getName(), person.getPatronymic());
        addIfNotNull(block, "SURNAME", fullName);
        Date dateBirth= person.getDateBirth();
        if (dateBirth != null) 
            block.addText("DATE_BIRTH", DateFormat.getDateInstance(DateFormat.MEDIUM).format(dateBirth));
        String subdivision= exam.getSubdivision();
        addIfNotNull(block, "SUBDIVISION", subdivision);
        String profession= exam.getProfession();
        addIfNotNull(block, "PROFESSION", profession);
        sb = new StringBuilder();
        // With both values, for example 10 and 3, the text is "общий: 10; в организации: 3". With
        // only the general value it is "общий: 10; ", which trim and the semicolon removal below
        // turn into "общий: 10". With neither value it stays empty and is still added.
        if (exam.getGeneralLengthWork() != null) {
            sb.append("общий: ").append(exam.getGeneralLengthWork()).append("; "); }
        if (exam.getLengthWork() != null) 
            sb.append("в организации: ").append(exam.getLengthWork());
        String workLengthText= sb.toString().trim();
        // убираем последнюю точку с запятой...
        if (workLengthText.endsWith(";")) workLengthText= workLengthText.substring(0, workLengthText.length() - 1);
        addIfNotNull(block, "WORK_LENGTH", workLengthText); 
        String previousWork= exam.getPreviousWork();
        addIfNotNull(block, "PREVIOUS_WORK", previousWork);
        // The five lists always stay the same length, with one entry per factor, so row n of every
        // column belongs to the same factor. i numbers the rows from 1.
        int i= 1;
        List<String> numbers= new ArrayList<String>();
        List<String> names= new ArrayList<String>();
        List<String> codes= new ArrayList<String>();
        List<String> levels= new ArrayList<String>();
        List<String> classes= new ArrayList<String>();
        for (ExaminationFactor ff : exam.getFactors()) {
            numbers.add(Integer.toString(i));
            // naming
            if (ff.getFactor() != null) {
                names.add(nullToEmpty(ff.getFactor().getFactorDescript()));
                codes.add(nullToEmpty("п." + ff.getFactor().getFactorId())); }
            else {          
                // These empty placeholders keep the columns aligned when a factor, level or class
                // is missing.
                names.add("");
                codes.add(""); }
            if (ff.getFactorLevel() != null) {
                levels.add(nullToEmpty(ff.getFactorLevel())); }
            else 
                levels.add("");
            if (ff.getWorkClass() != null) {
                classes.add(nullToEmpty(ff.getWorkClass())); }
            else 
                classes.add("");
            i++; }
        block.addTextList("FIELD_1", numbers);
        block.addTextList("FIELD_2", names);
        block.addTextList("FIELD_3", codes);
        block.addTextList("FIELD_4", levels);
        block.addTextList("FIELD_5", classes);
        addIfNotNull(block, "AGENT_POSITION", ExaminationDao.getAnyDataText("AGENT_POSITION"));
        // The AGENT_SURNAME field is filled from the AGENT_NAME data key.
        addIfNotNull(block, "AGENT_SURNAME", ExaminationDao.getAnyDataText("AGENT_NAME"));
        return block;
    }
    private static void addIfNotNull(Block b, String name, String val) {
        if (val != null) b.addText(name, val); 
    }
    private static String nullToEmpty(String Text) {
        if (Text == null){ return ""; } else { return Text; }
    }
}
