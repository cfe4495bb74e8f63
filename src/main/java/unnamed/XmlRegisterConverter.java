/*
 * Converts a register of examinations to an XML document and back, running each direction in a
 * SwingWorker behind a ProgressDialog. Export builds an empty DOM and lets XmlExportWorker add a
 * RegisterExamination root holding registerName and one Exam per non-deleted examination. The file
 * is written only if that root exists. Import parses the file with DOCTYPE refused.
 * XmlImportWorker turns each Exam under the first RegisterExamination into an Examination via
 * parseExamination and copyNodeToField, then saves it through ExaminationDao. Tag names equal the
 * entity field names, which lets the reflective import find the fields that export wrote.
 */
package unnamed;

import examinations302.entities.Examination;
import examinations302.entities.ExaminationFactor;
import examinations302.entities.Person;
import examinations302.entities.RegisterExaminations;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.SwingWorker;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import ru.medsoftpro.util.SUtil;

/**
 * Класс для конвертирования списка в xml-файл и обратно
 */

public class XmlRegisterConverter {

    /**
     * Parent for message boxes and progress dialogs; the inner workers read it directly.
     */
    private final JFrame parentFrame;
    
    public XmlRegisterConverter(JFrame parent) {
        this.parentFrame = parent;
    }
    
    /**
     * Возвращает новый пустой документ DOM
     */
    
    private static Document newDocument() {
        // Stays null when no builder can be configured; the error is only logged.
        Document doc = null;
        try {
            DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
            doc = docBuilder.newDocument();
        } catch (ParserConfigurationException ex) {
            Logger.getLogger(XmlRegisterConverter.class.getName()).log(Level.SEVERE, null, ex);
        }
        return doc;
    }
    
    /**
     * Парсит xml-файл и возвращает DOM документ
     * @param file файл для конвертации
     */
    
    private static Document parseDocument(File file) {
        Document doc = null;
        try {
            DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
            // DTD и внешние сущности в импортируемом файле не допускаются
            docFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
            // Any parse or read error leaves doc null, which importFromFile reports as a bad file.
            doc = docBuilder.parse(file);
        } catch (ParserConfigurationException | SAXException | IOException ex) {
            Logger.getLogger(XmlRegisterConverter.class.getName()).log(Level.SEVERE, null, ex);
        }
        return doc;
    }
    
    /**
     * Сохраняет документ в файл
     */
    
    private static void writeDocument(Document doc, File file) {
        // Transformer errors are logged and reported to the user.
        try {
            // No output properties are set, so encoding and indentation are the transformer's
            // defaults.
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            DOMSource dom_source = new DOMSource(doc);
            StreamResult result = new StreamResult(file);
            transformer.transform(dom_source, result);
        } catch (TransformerException ex) {
            Logger.getLogger(XmlRegisterConverter.class.getName()).log(Level.SEVERE, null, ex);
            SUtil.Msgbox((JFrame) null, "Ошибка записи xml-файла");
        }
    }
    
    /**
     * Возвращает список, содержащий только узлы-элементы xml
     * @param nodeList список узлов xml, полученный обычным парсингом
     */
    
    public static List<Node> elementChildren(NodeList nodeList) {
        // Keeps only element nodes and drops text such as the whitespace between tags. For an
        // element holding whitespace, <b/>, whitespace, the children are text, b, text, and the
        // result is just [b]. Callers rely on this for get(0) and for name checks.
        List<Node> result = new ArrayList<>();
        for (int j = 0; j < nodeList.getLength(); j++) {
            if (nodeList.item(j) instanceof Element) {
                result.add(nodeList.item(j));
            }
        }
        return result;
    }

    /**
     * Создает и запускает рабочий, который сгенерирует xml-документ.
     * Показывает окно с полоской прогресса
     */

    private void runExportWorker(Document doc, RegisterExaminations reg) {
        XmlExportWorker processor = new XmlExportWorker(doc, reg);
        // The worker starts before the dialog is shown; the dialog itself was created in the
        // worker's constructor.
        processor.execute();
        processor.progressDialog.setVisible(true);
    }
        
    private static String formatDate(Date val) {
        // A null date becomes empty text, which the import skips, so the field stays unset on the
        // other side.
        if (val == null) return "";
        // Medium style of the JVM's default locale, the same format buildExamElement uses for Date
        // fields.
        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
        return dateFormat.format(val);
    }

    /**
     * Возвращает элемент tagName с текстом content (пустым, если content равен null)
     */

    private static Element createTextElement(Document doc, String tagName, String content) {
        // Null content still yields the element, with empty text, so every tag is present in the
        // output.
        String val = "";
        if (content != null) {
            val = content;
        }
        Element tag = doc.createElement(tagName);
        tag.setTextContent(val);
        return tag;
    }
    
    /**
     * Создает пустой документ, заполняет его данными из заданного списка и
     * записывает в указанный файл
     */
    
    public final void exportToFile(JFrame parent, File file, RegisterExaminations reg) {
        new XmlRegisterConverter(parent);
        Document doc = newDocument();
        runExportWorker(doc, reg);
        // Writing is skipped while the document has no root. The worker appends the root only as
        // its last step, so a cancelled export leaves none.
        if (doc.getDocumentElement() != null) {
            writeDocument(doc, file);
        }
    }

    /**
     * Парсит файл, записывая в базу данных документы medical_examination
     * всех, кого смог распарсить
     * @param register выбранный реестр для обновления
     * @param file исходный файл
     */
    
    public final boolean importFromFile(final RegisterExaminations register, File file) {
        final Document doc;
        doc = parseDocument(file);
        if (doc == null) {
            SUtil.Msgbox(this.parentFrame, "Ошибка в xml-файле, импорт невозможен");
            return false;
        }
        // Searches the whole tree in document order; the file must contain at least one such
        // element anywhere.
        NodeList nodeRegExam = doc.getElementsByTagName("RegisterExamination");
        if (nodeRegExam.getLength() == 0) {
            SUtil.Msgbox(this.parentFrame, "Ошибка в xml-файле, импорт невозможен");
            return false;
        }
        // Returning true only means the worker was started; its done method reports the outcome.
        XmlImportWorker processor = new XmlImportWorker(nodeRegExam, register);
        processor.execute();
        processor.showProgress();
        return true;
    }
    
    final class XmlImportWorker extends SwingWorker {
        
        private final ProgressDialog progressDialog;
        /**
         * Number of progress steps published so far; advance sends the current value, then
         * increments it.
         */
        private int index;
        private final NodeList examNodes;
        private final RegisterExaminations register;
        
        public XmlImportWorker(NodeList  nodeRegExam, RegisterExaminations register) {
            super();
            this.progressDialog = new ProgressDialog(parentFrame);
            this.examNodes = nodeRegExam;
            this.register = register;
            this.progressDialog.disableCancel(false);
        }

        public void showProgress() {
            progressDialog.setVisible(true);
        }
        
        /**
         * Publishes one step unless the user cancelled. A false result makes doInBackground return
         * at once, keeping whatever was already saved.
         */
        private boolean advance() {
            if (!progressDialog.cancelled) {
                publish(index);
                index++;
                return true;
            }
            return false;
        }
        
        @Override
        protected final void process(List chunks) {
            for (Integer val : (List<Integer>) chunks) {
                progressDialog.setProgress(val);
            }
        }

        @Override
        protected final void done() {
            // get rethrows a failure from doInBackground as ExecutionException; a failure message
            // takes precedence over the cancellation message.
            boolean failed = false;
            try {
                get();
            } catch (ExecutionException ex) {
                ex.getCause().printStackTrace();
                failed = true;
            } catch (InterruptedException ex) {
                ex.getCause().printStackTrace();
                failed = true;
            }
            progressDialog.dispose();
            if (failed) {
                SUtil.Msgbox(parentFrame, "Ошибка при импорте списка");
            } else if (progressDialog.cancelled) {
                SUtil.Msgbox(parentFrame, "Операция прервана пользователем");
            } else {
                SUtil.Msgbox(parentFrame, "Успешно произведен импорт списка");
            }
        }
        
        @Override
        protected final Object doInBackground() throws Exception {
            Examination exam;
            List<Examination> examlist = new ArrayList<>();
            // Only the first RegisterExamination element is read; any further ones are ignored.
            Node nRegisterExamination = elementChildren(examNodes).get(0);
            List<Node> listNodes = elementChildren(nRegisterExamination.getChildNodes());
            // There are two passes of steps: one per child element while parsing and one per
            // examination while saving. Children that are not Exam, such as registerName, count in
            // the first pass only. With registerName and 3 Exam elements the total is 8, and 7
            // steps are published.
            progressDialog.startProgress(2 * listNodes.size());
            for(Node node: listNodes) {
                if (node.getNodeName().equals("Exam")) {
                    exam = parseExamination(node);
                    examlist.add(exam);
                }
                if (!this.advance()) return null;
            }
            ExaminationBuilder inspect;
            for (Examination e: examlist) {
                e.setRegisterExaminations(register);
                // The register's periodic flag decides the direction type, replacing any
                // typeDirection read from the file.
                if (register.getPeriodic()) {
                    e.setTypeDirection(ExaminationUtils2.PERIODIC.intValue);
                } else {
                    e.setTypeDirection(ExaminationUtils2.PRELIMINARY.intValue);
                }
                // The person is saved before the examination that refers to it, and the factors
                // after it. Each factor was linked back to this examination during parsing.
                ExaminationDao.saveOrUpdateEntity(e.getPerson());
                ExaminationDao.saveExamination(e);
                for (ExaminationFactor ef: e.getFactors()) {
                    ExaminationDao.saveOrUpdateEntity(ef);
                }
                inspect = new ExaminationBuilder(e);
                inspect.save();
                if (!this.advance()) return null;
            }
            return null;
        }
    }
    
    /**
     * Builds an unsaved Examination from the child elements of one Exam node. Unknown tags are
     * ignored, and an absent or empty tag leaves the field as the constructor set it.
     */
    private Examination parseExamination(Node node) {
        Examination exam;
        String fieldName;
        Examination ex = new Examination();
        List<Node> listNodes = elementChildren(node.getChildNodes());
        for(Node n: listNodes) {
            fieldName = n.getNodeName();
            // An element's text content joins all descendant text, so a person element whose
            // children hold no text at all is skipped and the examination gets no person.
            if (fieldName.equals("person") && !n.getTextContent().isEmpty()) {
                Person pers = new Person();
                List<Node> personNodes = elementChildren(n.getChildNodes());
                for(Node ch: personNodes) {
                    // Each child is offered every field name; copyNodeToField acts only on the one
                    // whose tag matches.
                    copyNodeToField(ch, "surname", pers);
                    copyNodeToField(ch, "name", pers);
                    copyNodeToField(ch, "patronymic", pers);
                    copyNodeToField(ch, "sex", pers);
                    copyNodeToField(ch, "dateBirth", pers);
                    copyNodeToField(ch, "region", pers);
                    copyNodeToField(ch, "district", pers);
                    copyNodeToField(ch, "village", pers);
                    copyNodeToField(ch, "street", pers);
                    copyNodeToField(ch, "house", pers);
                    copyNodeToField(ch, "flat", pers);
                    copyNodeToField(ch, "passportIssued", pers);
                    copyNodeToField(ch, "passportNum", pers);
                    copyNodeToField(ch, "passportSer", pers);
                    copyNodeToField(ch, "passportDateGive", pers);
                    copyNodeToField(ch, "phone", pers);
                }
                // A stored person with the same surname, name and birth date replaces the parsed
                // one entirely, so the file's address, passport and phone values are dropped for
                // that person.
                if (ExaminationDao.existsPersonByNameAndBirth(pers.getSurname(), pers.getName(), 
                        pers.getDateBirth())) {
                    pers = ExaminationDao.findPersonByNameAndBirth(pers.getSurname(), 
                            pers.getName(), pers.getDateBirth());
                }
                ex.setPerson(pers);
            }
            // These run for every child. The names must match declared Examination fields because
            // copyNodeToField resolves them by reflection.
            copyNodeToField(n, "typeDirection", ex);
            copyNodeToField(n, "dateEnter", ex);
            copyNodeToField(n, "subdivision", ex);
            copyNodeToField(n, "profession", ex);
            copyNodeToField(n, "lengthWork", ex);
            copyNodeToField(n, "generalLengthWork", ex);
            copyNodeToField(n, "dateLastExam", ex);
            copyNodeToField(n, "deleted", ex);
            copyNodeToField(n, "age", ex);
            // Each examFactor child becomes an ExaminationFactor pointing back to ex. Its Factor
            // is looked up by factorId, and an empty factorId leaves the factor unset.
            if (fieldName.equals("listExaminationFactors")) {
                List<ExaminationFactor> factorList = new ArrayList<>();
                List<Node> examFactorNodes = elementChildren(n.getChildNodes());
                ExaminationFactor fact;
                for(Node ch: examFactorNodes) {
                    fact = new ExaminationFactor();
                    fact.setExamination(ex);
                    List<Node> examFactorattributes = elementChildren(ch.getChildNodes());
                    for(Node ch_a: examFactorattributes) {
                        if (ch_a.getNodeName().equals("factorId") && !ch_a.getTextContent().isEmpty()) {
                            fact.setFactor(ExaminationDao.findFactorByFactorId(ch_a.getTextContent()));
                        }
                        copyNodeToField(ch_a, "factorLevel", fact);
                        copyNodeToField(ch_a, "workClass", fact);
                    }
                    factorList.add(fact);
                }
                ex.setFactors(factorList);
            }
        }
        exam = ex;
        return exam;
    }
    
    // Использую рефлексию, чтобы получить доступ к приватным полям во всех классах
    private static void copyNodeToField(Node node, String fieldName, Object obj) {
        // Nothing is set when the tag names a different field or its text is empty, so empty tags
        // from export leave fields untouched.
        if (!node.getNodeName().equals(fieldName) || node.getTextContent().isEmpty()) {
            return;
        }
        try {
            Class<?> cls = obj.getClass();
            // Only fields declared on the object's own class are found; a missing one throws
            // NoSuchFieldException, which is logged.
            Field field = cls.getDeclaredField(node.getNodeName());
            field.setAccessible(true);
            // Only Boolean, String, Integer and Date fields are filled, and any other type is left
            // as is. parseBoolean yields false for anything but "true" in any case. A non-numeric
            // Integer throws NumberFormatException, a subclass of IllegalArgumentException, so it
            // is caught and logged below.
            if (field.getType() == Boolean.class) {
                field.set(obj, Boolean.parseBoolean(node.getTextContent()));
            } else if (field.getType() == String.class) {
                field.set(obj, node.getTextContent());
            } else if (field.getType() == Integer.class) {
                field.set(obj, Integer.parseInt(node.getTextContent()));
            } else if (field.getType() == Date.class) {
                field.set(obj, SUtil.getStringDate(node.getTextContent()));
            }
        } catch (NoSuchFieldException | SecurityException
                | IllegalArgumentException | IllegalAccessException ex) {
            Logger.getLogger(
                    XmlRegisterConverter.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    /**
     * Класс-воркер для генерации списка в xml-формат
     */    
    
    final class XmlExportWorker extends SwingWorker {
    
    /**
     * Not private, so that runExportWorker can show it after starting the worker.
     */
    final ProgressDialog progressDialog;
    private int index;
    private final Document document;
    private final RegisterExaminations register;
    
    public XmlExportWorker(Document doc, RegisterExaminations reg) {
        super();
        this.progressDialog = new ProgressDialog(parentFrame);
        this.document = doc;
        this.register = reg;
        this.progressDialog.disableCancel(false);
        // One step before the loop, one per examination whether deleted or not, and one after the
        // root is appended: 5 examinations give 7 steps, published as 0 through 6.
        this.progressDialog.startProgress(reg.getExaminations().size() + 2);
    }
        
    private boolean advance() {
        // Same cancellation check as the import worker's advance. A false result makes
        // buildExportDocument return before the root is appended.
        if (!progressDialog.cancelled) {
            publish(index);
            index++;
            return true;
        }
        return false;
    }
    
    /**
     * Обрабатывает список, генерируя xml-документ
     */
    
    private Integer buildExportDocument() throws Exception {
        if (!this.advance()) {
            return null;
        }
        Element elemReg = document.createElement("RegisterExamination");
        // registerName is written first; the import skips it because it only parses Exam children.
        elemReg.appendChild(createTextElement(document, "registerName", register.getRegisterName()));
        Element elem;
        Examination currExam;
        for (Examination ex: register.getExaminations()) {
            // A null deleted flag counts as not deleted.
            if (ex.getDeleted() == null || !ex.getDeleted()) {
                currExam = ex;
                try {
                    elem = buildExamElement(document, currExam);
                    elemReg.appendChild(elem);
                    if (!this.advance()) {
                        return null;
                    }
                } catch (IllegalArgumentException | IllegalAccessException ex1) {
                    Logger.getLogger(XmlRegisterConverter.class.getName()).log(Level.SEVERE, null, ex1);
                }
            } else {
                if (!this.advance()) {
                    return null;
                }
            }
        }
        // Appended only after all examinations, so any early return above leaves the document
        // without a root.
        document.appendChild(elemReg);
        if (!this.advance()) {
            return null;
        }
        // The result is unused by done, which only checks for an exception.
        return null;
    }
    
    @Override
    protected final void process(List chunks) {
        for (Integer val : (List<Integer>) chunks) {
            progressDialog.setProgress(val);
        }
    }
    
    @Override
    protected final void done() {
        boolean failed = false;
        try {
            get();
        } catch (ExecutionException ex) {
            ex.getCause().printStackTrace();
            failed = true;
        } catch (InterruptedException ex) {
            ex.getCause().printStackTrace();
            failed = true;
        }
        progressDialog.dispose();
        if (failed) {
            SUtil.Msgbox(parentFrame, "Ошибка при экспорте в xml-файл");
        } else if (progressDialog.cancelled) {
            SUtil.Msgbox(parentFrame, "Операция прервана пользователем");
        } else {
            SUtil.Msgbox(parentFrame, "Успешно произведен экспорт в xml-файл");
        }
    }
    
    @Override
    protected final Object doInBackground() throws Exception {
        return buildExportDocument();
    }
    
    }
    
    /**
     * Writes the person through its getters, then every field declared on the examination's
     * runtime class under a tag named after the field. String, Boolean, Double, Float, Integer and
     * Date values become text. Null values and fields of any other type still get an element, left
     * empty.
     */
    Element buildExamElement(Document document, Examination currExam) throws IllegalArgumentException, IllegalAccessException {
        Class<?> examClass = currExam.getClass();
        Element e = document.createElement("Exam");
        // сохраним Person
        Person p = currExam.getPerson();
        Element person = document.createElement("person");
        person.appendChild(createTextElement(document, "surname", p.getSurname()));
        person.appendChild(createTextElement(document, "name", p.getName()));
        person.appendChild(createTextElement(document, "patronymic", p.getPatronymic()));

        // The Integer sex code is written as its decimal string, empty when null.
        person.appendChild(createTextElement(document, "sex", p.getSex()==null?"":Integer.toString(p.getSex())));

        person.appendChild(createTextElement(document, "dateBirth", formatDate(p.getDateBirth())));
        person.appendChild(createTextElement(document, "region", p.getRegion()));
        person.appendChild(createTextElement(document, "district", p.getDistrict()));
        person.appendChild(createTextElement(document, "village", p.getVillage()));
        person.appendChild(createTextElement(document, "street", p.getStreet()));
        person.appendChild(createTextElement(document, "house", p.getHouse()));
        person.appendChild(createTextElement(document, "flat", p.getFlat()));
        person.appendChild(createTextElement(document, "passportIssued", p.getPassportIssued()));
        person.appendChild(createTextElement(document, "passportNum", p.getPassportNum()));
        person.appendChild(createTextElement(document, "passportSer", p.getPassportSer()));
        person.appendChild(createTextElement(document, "passportDateGive", formatDate(p.getPasportDateGive())));
        person.appendChild(createTextElement(document, "phone", p.getPhone()));
        e.appendChild(person);
        // getDeclaredFields returns fields in no guaranteed order, so the tag order follows the
        // JVM's listing.
        Field[] flds = examClass.getDeclaredFields();
        Class<?> fieldType;
        Element fieldElem;
        for (Field f : flds) {
            f.setAccessible(true);
            Object val;
            fieldElem = document.createElement(f.getName());
            fieldType = f.getType();
            if (fieldType == String.class) {
                val = f.get(currExam);
                if (val != null) {
                    fieldElem.setTextContent(val.toString());
                } else {
                    // Setting null text removes any children, leaving an empty element.
                    fieldElem.setTextContent(null);
                }
            } else if (fieldType == Boolean.class) {
                // Сохраняем "true"/"false"
                val = f.get(currExam);
                if (val != null) {
                    fieldElem.setTextContent(Boolean.toString((Boolean) val));
                } else {
                    fieldElem.setTextContent(null);
                }
            } else if (fieldType == Double.class) {
                val = f.get(currExam);
                if (val != null) {
                    fieldElem.setTextContent(Double.toString((Double) val));
                } else {
                    fieldElem.setTextContent(null);
                }
            } else if (fieldType == Float.class) {
                val = f.get(currExam);
                if (val != null) {
                    fieldElem.setTextContent(Float.toString((Float) val));
                } else {
                    fieldElem.setTextContent(null);
                }
            } else if (fieldType == Integer.class) {
                val = f.get(currExam);
                if (val != null) {
                    fieldElem.setTextContent(Integer.toString((Integer) val));
                } else {
                    fieldElem.setTextContent(null);
                }
            } else if (fieldType == Date.class) {
                val = f.get(currExam);
                // Same medium, default-locale style as formatDate.
                DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
                if (val != null) {
                    fieldElem.setTextContent(dateFormat.format((Date)val));
                } else {
                    fieldElem.setTextContent(null);
                }
            }
            e.appendChild(fieldElem);
        }
        // сохраним факторы
        fieldElem = document.createElement("listExaminationFactors");
        Element factorElement;
        // factorId comes from the linked Factor, which is the key the import uses to look the
        // Factor up again.
        for (ExaminationFactor ef : currExam.getFactors()) {
            factorElement = document.createElement("examFactor");
            factorElement.appendChild(createTextElement(document, "factorId", ef.getFactor().getFactorId()));
            factorElement.appendChild(createTextElement(document, "factorLevel", ef.getFactorLevel()));
            factorElement.appendChild(createTextElement(document, "workClass", ef.getWorkClass()));
            fieldElem.appendChild(factorElement);
        }
        e.appendChild(fieldElem);
        return e;
    }

}
