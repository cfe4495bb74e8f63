/*
 * Fills a report template with one examination's data and either shows it in a preview dialog or
 * sends it straight to a printer. Both entry points get the template from templateUrl and then
 * call fillPreviewFields. That method reads the person, company, factors and result from the
 * examination, and uses stored settings read through ExaminationDao to choose optional lines, the
 * factor format and a QR image. The PRINT_RESULT_A5 setting is read again at each step, so the
 * template, the preview sizing, the factor format and the QR placement only match if it does not
 * change between those reads.
 */
package unnamed;

import examinations302.entities.Examination;
import examinations302.entities.ExaminationFactor;
import examinations302.entities.Person;

import java.net.URL;
import java.text.DateFormat;

import javax.swing.JFrame;

import ru.medsoftpro.report.PrepareData;
import ru.medsoftpro.report.PreviewManagerDialog;
import ru.medsoftpro.report.SimplePrint;

/**
 * Serves as the printer callback that ExamTableUtil expects; its only state is the window that
 * owns preview dialogs.
 */
public final class ExaminationPrinter implements ExamTableUtil.ExamPrinter {

	/**
	 * Owner window for the preview dialog; the direct print path never uses it.
	 */
	private final JFrame parentFrame;

	public ExaminationPrinter(JFrame parent) {
		this.parentFrame = parent;
	}

	@Override
	public final void previewExamination(Examination examination) {
		// The template URL must be resolved first because the dialog is built around it.
		URL url = templateUrl();

		PreviewManagerDialog previewManager = new PreviewManagerDialog(this.parentFrame, url);
		// The same A5 setting that selects an A5 template in templateUrl selects the wide preview
		// configuration here.
		if (Boolean.parseBoolean(ExaminationDao.getAnyDataTextOrDefault("PRINT_RESULT_A5", "FALSE"))) {
			ReportHelper.configurePreviewWide(previewManager);
		}
		else {
			ReportHelper.configurePreviewSmall(previewManager);
		}
		// Fields are filled before start so the dialog opens with the examination's data already
		// in place.
		fillPreviewFields(previewManager, examination);
		previewManager.start();
	}

	/**
	 * Печать медицинского заключения на принтере, имя которого задается через параметр <code>printerName</code>. Если принтер не задан, то печать осуществляется на принтере
	 * по умолчанию.
	 * 
	 * @param examination медицинское заключение
	 * @param printerName имя принтера
	 */
	@Override
	public final void printExamination(final Examination examination, final String printerName) {
		// This prints the same template as the preview, without any preview.
		SimplePrint previewManager = new SimplePrint(templateUrl());
		// A null name leaves SimplePrint's own default printer in place.
		if (printerName != null)
			previewManager.setDefaultPrinter(printerName);
		fillPreviewFields(previewManager, examination);
		previewManager.printAllPage();
	}

	/**
	 * Picks one of three templates: with PRINT_RESULT_A5 off it uses result.udx. With it on,
	 * PRINT_A5_TWO chooses between the two one-page A5 variants. Both settings default to "FALSE",
	 * and Boolean.parseBoolean treats any text other than "true" in any case as false.
	 */
	private URL templateUrl() {
		if (Boolean.parseBoolean(ExaminationDao.getAnyDataTextOrDefault("PRINT_RESULT_A5", "FALSE"))) {
			if (Boolean.parseBoolean(ExaminationDao.getAnyDataTextOrDefault("PRINT_A5_TWO", "FALSE")))
				return getClass().getResource("/examinations302/res/result_a5_one_page_2.udx");
			else
				return getClass().getResource("/examinations302/res/result_a5_one_page.udx");
		}
		return getClass().getResource("/examinations302/res/result.udx");
	}

	/**
	 * Dynamic fields are cleared first so only the values set below reach the report.
	 */
	private void fillPreviewFields(PrepareData previewManager, Examination examination) {
		previewManager.clearDynamicFields();
		previewManager.setText("HOSPITAL", ReportHelper.getFullAddress());
		previewManager.setText("OGRN", ExaminationDao.getAnyDataTextOrDefault("OGRN", ""));
		Person p = examination.getPerson();
		// Assumes the examination has a person, and below a register with a company; a null
		// anywhere in those chains throws NullPointerException.
		previewManager.setText("SURNAME", ExaminationUtils2.getFullName(p.getSurname(), p.getName(), p.getPatronymic()));
		ReportHelper.setPrepDateField(previewManager, "DATE_BIRTH", p.getDateBirth());
		previewManager.setText("SEX", ReportHelper.getGenderFull(p.getSex()));
		previewManager.setText("COMPANY", examination.getRegisterExaminations().getCompany().getCompanyName());
		ReportHelper.setOptionalPrepText(previewManager, "SUBDIVISION", examination.getSubdivision());
		ReportHelper.setOptionalPrepText(previewManager, "PROFESSION", examination.getProfession());
		previewManager.setText("HEALTH_GROUP", ReportHelper.getStatusLabel(examination.getHelthGroup()));
		// если параметр включен, выводим номер и дату приказа
		if (Boolean.parseBoolean(ExaminationDao.getAnyDataTextOrDefault("LINK_TO_ORDER", "TRUE")))
			previewManager.setText("ORDER", "Приказ Минздрава России\nот 28.01.2021 № 29н");
		// The next-exam line appears only when PRINT_NEXT_DATE_EXAM is true, which defaults to
		// false. When it is on but no next date is stored, only NEXT_EXAM_1 is expanded and
		// NEXT_EXAM_2 is left untouched.
		if (Boolean.parseBoolean(ExaminationDao.getAnyDataTextOrDefault("PRINT_NEXT_DATE_EXAM", "false"))) {
			previewManager.setExpansion("NEXT_EXAM_1", true);
			previewManager.setText("NEXT_EXAM_1", "Очередной периодический медицинский осмотр: ");
			if (examination.getDateNextExam() != null) {
				// Uses the MEDIUM date style of the default locale.
				DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);
				previewManager.setExpansion("NEXT_EXAM_2", true);
				previewManager.setText("NEXT_EXAM_2", df.format(examination.getDateNextExam()));
			}
		}
		else {
			previewManager.setExpansion("NEXT_EXAM_1", false);
			previewManager.setExpansion("NEXT_EXAM_2", false);
		}
		// The A5 layout gets a short plain list such as "п 1.2, п 4.1", while the full layout gets
		// HTML with bold ids and descriptions.
		if (Boolean.parseBoolean(ExaminationDao.getAnyDataTextOrDefault("PRINT_RESULT_A5", "FALSE"))) {
			previewManager.setText("FACTORS", getFactorsText(examination));
		}
		else {
			previewManager.setText("FACTORS", buildFactorsHtml(examination));
		}
		// Both line groups follow the same direction type: 0 makes TYPE_0 and TYPE2_0 visible, 1
		// makes the "1" lines visible, and null or other values change nothing.
		setLineVisibleForValue(previewManager, "TYPE_", examination.getTypeDirection());
		setLineVisibleForValue(previewManager, "TYPE2_", examination.getTypeDirection());
		ReportHelper.setResultLine(previewManager, examination.getExamResult());
		ReportHelper.setOptionalPrepText(previewManager, "PROFPATOLOG", examination.getProfpatolog());
		ReportHelper.setDateParts(previewManager, "ISSUED_DATE_", examination.getDateGive(), false);
		setResultText(previewManager, examination);
		// The QR image is added only when PRINT_QR_CODE is true. On A5 it is a 110 by 110 square
		// at (730, 2); otherwise it is 130 by 130 at (465, 2).
		if (Boolean.parseBoolean(ExaminationDao.getAnyDataTextOrDefault("PRINT_QR_CODE", "FALSE"))) {
			if (Boolean.parseBoolean(ExaminationDao.getAnyDataTextOrDefault("PRINT_RESULT_A5", "FALSE")))
				previewManager.setImage(QrCodeImage.createQrImage(buildQrText(examination)), 730, 2, 110, 110);
			else
				previewManager.setImage(QrCodeImage.createQrImage(buildQrText(examination)), 465, 2, 130, 130);
		}
		ReportHelper.applyTitleVariant(previewManager);
	}

	/**
	 * Sets the full conclusion sentence. A null result gives empty text, sex code 0 selects the
	 * masculine wording and any other code the feminine one. Result 0 means fit, 1 temporarily
	 * unfit and 2 permanently unfit; any other code leaves RESULT unset.
	 */
	private static void setResultText(PrepareData previewManager, Examination examination) {
		if (examination.getExamResult() == null) {
			previewManager.setText("RESULT", "");
		}
		else {
			// RESULT_ADD_FACTORS only affects results 1 and 2, and only when the relevant factor
			// collection is non-empty.
			boolean resAddFactors = Boolean.parseBoolean(ExaminationDao.getAnyDataTextOrDefault("RESULT_ADD_FACTORS", "false"));
			if (examination.getPerson().getSex().intValue() == 0) { // МУЖ
				switch (examination.getExamResult()) {
					case 0:
						previewManager.setText("RESULT", "Годен к работе в указанной профессии в контакте с заявленными производственными факторами и/или работами");
						break;
					case 1:
						// при включенном RESULT_ADD_FACTORS перечисляем факторы в заключении
						if (resAddFactors && !ExaminationUtils2.getTempDisabilityFactors(examination).isEmpty()) {
							previewManager.setText("RESULT",
									"Временно профнепригоден к работе в указанной профессии в контакте со следующими производственными факторами и/или работами: "
											+ ExaminationUtils2.getTempDisabilityFactors(examination));
							// Breaking here skips the generic sentence that follows.
							break;
						}
						previewManager.setText("RESULT", "Временно профнепригоден к работе в указанной профессии в контакте с заявленными производственными факторами и/или работами");
						break;
					case 2:
						if (resAddFactors && !ExaminationUtils2.getPermanentDisabilityFactors(examination).isEmpty()) {
							previewManager.setText("RESULT",
									"Постоянно профнепригоден к работе в указанной профессии в контакте со следующими производственными факторами и/или работами: "
											+ ExaminationUtils2.getPermanentDisabilityFactors(examination));
							break;
						}
						previewManager.setText("RESULT", "Постоянно профнепригоден к работе в указанной профессии в контакте с заявленными производственными факторами и/или работами");
						break;
					default:
						break;
				}
			}
			else { // ЖЕН
				switch (examination.getExamResult()) {
					case 0:
						previewManager.setText("RESULT", "Годна к работе в указанной профессии в контакте с заявленными производственными факторами и/или работами");
						break;
					case 1:
						// при включенном RESULT_ADD_FACTORS перечисляем факторы в заключении
						if (resAddFactors && !ExaminationUtils2.getTempDisabilityFactors(examination).isEmpty()) {
							previewManager.setText("RESULT",
									"Временно профнепригодна к работе в указанной профессии в контакте со следующими производственными факторами и/или работами: " + ExaminationUtils2.getTempDisabilityFactors(examination));
							break;
						}
						previewManager.setText("RESULT", "Временно профнепригодна к работе в указанной профессии в контакте с заявленными производственными факторами и/или работами");
						break;
					case 2:
						if (resAddFactors && !ExaminationUtils2.getPermanentDisabilityFactors(examination).isEmpty()) {
							previewManager.setText("RESULT",
									"Постоянно профнепригодна к работе в указанной профессии в контакте со следующими производственными факторами и/или работами: " + ExaminationUtils2.getPermanentDisabilityFactors(examination));
							break;
						}
						previewManager.setText("RESULT", "Постоянно профнепригодна к работе в указанной профессии в контакте с заявленными производственными факторами и/или работами");
						break;
					default:
						break;
				}
			}
		}
	}

	/**
	 * Builds the short verdict word used in the QR text, with the same codes and sex rule as
	 * setResultText. Each phrase ends with a space, and an unknown code or a null result yields an
	 * empty string.
	 */
	private static String getResultPhrase(Examination examination) {
		String result = "";
		if (examination.getExamResult() == null) {
			result = "";
		}
		else {
			if (examination.getPerson().getSex().intValue() == 0) { // МУЖ
				switch (examination.getExamResult()) {
					case 0:
						result = "Годен ";
						break;
					case 1:
						result = "Временно профнепригоден ";
						break;
					case 2:
						result = "Постоянно профнепригоден ";
						break;
				}
			}
			else { // ЖЕН
				switch (examination.getExamResult()) {
					case 0:
						result = "Годна ";
						break;
					case 1:
						result = "Временно профнепригодна ";
						break;
					case 2:
						result = "Постоянно профнепригодна ";
						break;
				}
			}
		}
		return result;
	}

	/**
	 * Only ever turns a line on, never off. The returned string is always empty and callers ignore
	 * it.
	 */
	private static String setLineVisibleForValue(PrepareData previewManager, String fieldName, Integer val) {
		if (val == null)
			return "";
		switch (val) {
			case 0:
				previewManager.setLineVisible(fieldName + "0", true);
				break;
			case 1:
				previewManager.setLineVisible(fieldName + "1", true);
				break;
			default:
				break;
		}
		return "";
	}

	/**
	 * A null or 0 direction type counts as preliminary; every other value counts as periodic.
	 */
	private static String getExamKindName(Integer val) {
		if (val == null || val.intValue() == 0) {
			return "предварительный осмотр";
		}
		return "периодический осмотр";
	}

	/**
	 * Builds HTML with one line per factor. For example, ids 1.2 and 4.1 give "<html><b>1.2</b>
	 * d1<br/><b>4.1</b> d2</html>", with the final five-character "<br/>" removed. Entries with no
	 * linked factor are skipped, and an empty list gives "<html></html>".
	 */
	private static String buildFactorsHtml(Examination examination) {
		StringBuilder factors = new StringBuilder();
		factors.append("<html>");
		for (ExaminationFactor factor : examination.getFactors()) {
			if (factor.getFactor() != null) {
				factors.append("<b>");
				factors.append(factor.getFactor().getFactorId());
				factors.append("</b>");
				factors.append(" ").append(factor.getFactor().getFactorDescriptHtml());
				factors.append("<br/>");
			}
		}
		String txtFactors = factors.toString();
		if (txtFactors.endsWith("<br/>"))
			txtFactors = txtFactors.substring(0, txtFactors.length() - 5);
		txtFactors = txtFactors + "</html>";
		return txtFactors.trim();
	}

	/**
	 * Текст для QR-кода медицинского заключения.
	 * 
	 * @param examination медицинское заключение
	 */
	private String buildQrText(Examination examination) {
		// Order of the QR text: name, birth date if present, company, exam kind, factor list, then
		// the issue date and verdict phrase when an issue date exists.
		StringBuilder txt = new StringBuilder();
		Person p = examination.getPerson();
		txt.append(ExaminationUtils2.getFullName(p.getSurname(), p.getName(), p.getPatronymic())).append(", ");
		// Default-style date format of the default locale, shared by both dates below.
		DateFormat df = DateFormat.getDateInstance();
		if (p.getDateBirth() != null)
			txt.append(df.format(p.getDateBirth())).append(", ");
		txt.append(examination.getRegisterExaminations().getCompany().getCompanyName()).append(", ");
		txt.append(getExamKindName(examination.getTypeDirection())).append(", ");
		txt.append(getFactorsText(examination));
		if (examination.getDateGive() != null) {
			txt.append(", ");
			txt.append("заключение " + df.format(examination.getDateGive())).append(": ").append(getResultPhrase(examination));
		}
		return txt.toString();
	}

	/**
	 * Shared by the A5 factor field and the QR text. For example, ids 1.2 and 4.1 give "п 1.2, п
	 * 4.1" once the trailing ", " (two characters) is cut; no usable factors give an empty string.
	 */
	public static String getFactorsText(Examination examination) {
		StringBuilder factors = new StringBuilder();
		for (ExaminationFactor factor : examination.getFactors()) {
			if (factor.getFactor() != null)
				factors.append("п ").append(factor.getFactor().getFactorId()).append(", ");
		}
		String txtFactors = factors.toString();
		if (txtFactors.endsWith(", "))
			txtFactors = txtFactors.substring(0, txtFactors.length() - 2);
		return txtFactors.trim();
	}

}
