/*
 * Builds a patient's examination card from one fixed report template and either shows it in a
 * preview dialog or prints it. Both public methods follow the same order: create the report
 * object, fill it with fillCardFields, then start the preview or print all pages. Filling must
 * happen before preview or print, or the output shows no data. fillCardFields builds a numbered
 * table of specialists followed by studies, then sets the patient, employer and consent fields.
 */
package unnamed;

import examinations302.entities.Examination;
import examinations302.entities.Person;
import examinations302.entities.PersonSpec;
import examinations302.entities.PersonStudy;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.swing.JFrame;

import ru.medsoftpro.report.PrepareData;
import ru.medsoftpro.report.PreviewManagerDialog;
import ru.medsoftpro.report.SimplePrint;

public final class ExaminationCardPrinter implements ExamTableUtil.ExamPrinter {

	/**
	 * Parent window for the preview dialog; printing does not use it.
	 */
	private final JFrame frame;

    public ExaminationCardPrinter(JFrame parent) {
    	frame = parent;
    }

	@Override
	public final void previewExamination(Examination exam) {

		// Class.getResource returns null if the template is not on the class path.
		final URL res = getClass().getResource("/examinations302/res/runner2.udx");

		final PreviewManagerDialog pm = new PreviewManagerDialog(frame, res);
		ReportHelper.configurePreviewSmall(pm);

		fillCardFields(pm, exam);

		pm.start();
	}

	@Override
	public final void printExamination(Examination exam, String usePrinter) {

		final URL res = getClass().getResource("/examinations302/res/runner2.udx");
		final SimplePrint pm = new SimplePrint(res);
		// A null printer name leaves the report's default printer in place.
		if (usePrinter != null) {
			pm.setDefaultPrinter(usePrinter);
		}

		fillCardFields(pm, exam);

		pm.printAllPage();
	}

	private void fillCardFields(final PrepareData pm, Examination exam) {

		// Starts from empty dynamic fields so that only the values set below appear.
		pm.clearDynamicFields();

		// специалисты
		int row = 1;
		// These five lists are parallel columns, where index i of each is table row i, so every
		// loop pass must add to all five to keep their lengths equal.
		final List<String> numbers = new ArrayList<>();
		final List<String> names = new ArrayList<>();
		final List<String> kabs = new ArrayList<>();
		final List<String> dates = new ArrayList<>();
		final List<String> signs = new ArrayList<>();

		final List<PersonSpec> listSpec = exam.getListPersonSpec();
		// Sorts the returned list in place before numbering, so row numbers follow the sorted
		// order.
		Collections.sort(listSpec, new ReportHelper.SpecNameComparator());
		for (PersonSpec spec : listSpec) {
			// The row counter carries on from specialists into studies: with 3 specialists they
			// take 1 to 3 and the first study gets 4.
			numbers.add(Integer.toString(row));

			final String specialty = spec.getSpecName();
			names.add(specialty);

			String location = ExaminationUtils2.getSpecialistLocation(spec);
			kabs.add(location);

			// Date and signature cells stay blank so they can be filled in by hand on paper.
			dates.add("");
			signs.add("");
			++row;
		}

		// исследования
		final List<PersonStudy> listStudy = exam.getListPersonStudy();
		Collections.sort(listStudy, new ReportHelper.StudyNameComparator());
		for (PersonStudy study : listStudy) {
			numbers.add(Integer.toString(row));

			final String study1 = study.getStudyName();
			names.add(study1);

			String location = ExaminationUtils2.getStudyLocation(study);
			kabs.add(location);

			dates.add("");
			signs.add("");
			++row;
		}

		// Each list fills one template column, in the order number, name, location, date,
		// signature.
		pm.setTextList("1_1", numbers);
		pm.setTextList("1_2", names);
		pm.setTextList("1_3", kabs);
		pm.setTextList("1_4", dates);
		pm.setTextList("1_5", signs);

		//основные поля
		Person p = exam.getPerson();

		String fio = ExaminationUtils2.getFullName(p.getSurname(), p.getName(), p.getPatronymic());
		pm.setText("PATIENT", fio);

		// The same variable is reused for the abbreviated name after the full name has been set.
		fio = ExaminationUtils2.getAbbreviatedName(p.getSurname(), p.getName(), p.getPatronymic());
		pm.setText("SHORT_NAME", fio);

		ReportHelper.setPrepDateField(pm, "DATE_BIRTH", p.getDateBirth());
		ReportHelper.setOptionalPrepText(pm, "AGE", exam.getAge() + " " + ExaminationUtils2.getYearsWord(exam.getAge()));

		ReportHelper.setOptionalPrepText(pm, "POST", exam.getProfession());
		pm.setText("COMPANY", exam.getRegisterExaminations().getCompany().getCompanyName());

		final String type = ExaminationUtils2.getTypeDirectionLabel(exam);
		pm.setText("TYPE", ExaminationUtils2.capitalize(type) + " медицинский осмотр");

		pm.setText("FACTORS", ExaminationUtils2.getFactorsList(exam));

		ReportHelper.setOptionalPrepText(pm, "NUMBER", exam.getNumberSt());
		ReportHelper.setOptionalPrepText(pm, "HOSPITAL", ExaminationUtils2.getCorporateName());

		//вводная строка
		String intro = "Я _familiar_ с правами, гарантированными федеральным законом от 27.07.2006 №152-ФЗ "
				+ "\"О персональных данных\". Используя свое право, даю согласие на передачу моих персональных данных из _hospital_ для "
				+ "решения вопросов экспертизы моей профпригодности, в контрольные и надзорные органы для защиты моих прав, работодателю (нужное подчеркнуть)";
		// The hospital placeholder is replaced first, then the sex-dependent word: sex 0 gives the
		// masculine form and any other value the feminine.
		intro = intro.replace("_hospital_", ExaminationUtils2.getCorporateName());
		final String intro2 = intro.replace("_familiar_", exam.getPerson().getSex().intValue() == 0 ? "ознакомлен" : "ознакомлена");
		ReportHelper.setOptionalPrepText(pm, "INTRODUCTION", intro2);

		// дата печати
		ReportHelper.setPrepDateField(pm, "DATE", new Date());
	}

}
