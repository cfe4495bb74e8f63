/*
 * Holds the catalogue of examination limiters, keyed by integer code, that restrict or annotate an
 * examination by sex, age, exam kind or frequency. The constructor fills the map through init, and
 * everything else only reads it. Lookups return a limiter's name or a fresh copy of a stored
 * template, and a name-sorted list of code and name rows serves a selection table. Every code
 * passed to the lookups must be one that init registered.
 */
package examinations302.register.setStudies;

import examinations302.utilities.TableData;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import ru.medsoftpro.util.table.TableRow;

import unnamed.AddTextCatalog;
import unnamed.ExamLimiter;

public class LimiterHandler {
	
	/**
	 * Holds the template limiters by code. Every entry is put in init, with the same constant as
	 * both the key and the first ExamLimiter argument.
	 */
	private Map<Integer, ExamLimiter> map;
	
	public LimiterHandler() {
		map = new HashMap<Integer, ExamLimiter>();
		init();
	}
	
	/**
	 * Registers seventeen limiters: seven plain NOT_SHOW_EXAM restrictions, five
	 * NOT_SHOW_EXAM_AND_ALT_TEXT ones with two catalogue texts, and five ALWAYS_SHOW_TEXT ones
	 * with one. Calling it again replaces each entry with a new instance under the same key.
	 */
	public void init() {		
		AddTextCatalog addTextCatalog = new AddTextCatalog();			
		map.put(ONLY_MALE, new ExamLimiter(ONLY_MALE, "Только мужчины", NOT_SHOW_EXAM));
		map.put(ONLY_FEMALE, new ExamLimiter(ONLY_FEMALE, "Только женщины", NOT_SHOW_EXAM));
		map.put(ONLY_18_AND_OVER, new ExamLimiter(ONLY_18_AND_OVER, "18 лет и старше", NOT_SHOW_EXAM));
		map.put(ONLY_18_40, new ExamLimiter(ONLY_18_40, "От 18 до 40 лет", NOT_SHOW_EXAM));
		map.put(ONLY_OVER_40, new ExamLimiter(ONLY_OVER_40, "Старше 40 лет", NOT_SHOW_EXAM));		
		map.put(AGE_40_AND_OVER, new ExamLimiter(AGE_40_AND_OVER, "40 лет и старше", NOT_SHOW_EXAM));
		map.put(ONLY_PRELIMINARY_EXAM, new ExamLimiter(ONLY_PRELIMINARY_EXAM, "При предварительных осмотрах", NOT_SHOW_EXAM));
				
		// For alternative-text limiters, the fourth argument is read back as truePart and the
		// fifth as falsePart by createExamLimiter. In each pair, one slot takes a phrase key and
		// the other an empty_N key.
		map.put(UNDER_40_ONCE_EVERY_2_YEARS, new ExamLimiter(UNDER_40_ONCE_EVERY_2_YEARS, "До 40 лет раз в 2 года, затем ежегодно", 
				NOT_SHOW_EXAM_AND_ALT_TEXT, addTextCatalog.getText("1 раз в 2 года"), addTextCatalog.getText("empty_1")));
		
		map.put(PRELIMINARY_EXAM_OR_INDICATIONS, new ExamLimiter(PRELIMINARY_EXAM_OR_INDICATIONS, "При предварительном осмотре и по показаниям", 
				NOT_SHOW_EXAM_AND_ALT_TEXT, addTextCatalog.getText("empty_2"), addTextCatalog.getText("по показаниям")));
		
		map.put(PRELIMINARY_EXAM_OR_EPIDINDICATIONS, new ExamLimiter(PRELIMINARY_EXAM_OR_EPIDINDICATIONS, "При предварительном осмотре и по эпидпоказаниям",
				NOT_SHOW_EXAM_AND_ALT_TEXT, addTextCatalog.getText("empty_3"), addTextCatalog.getText("по эпидпоказаниям")));
		
		map.put(PRELIMINARY_EXAM_AND_40_M_DEPTH, new ExamLimiter(PRELIMINARY_EXAM_AND_40_M_DEPTH, "При предварительном осмотре и на глубине 40 м",
				NOT_SHOW_EXAM_AND_ALT_TEXT, addTextCatalog.getText("на глубине 40 м"), addTextCatalog.getText("empty_4")));
		
		map.put(PRELIMINARY_EXAM_AND_BREATHING_MIXTURE, new ExamLimiter(PRELIMINARY_EXAM_AND_BREATHING_MIXTURE, "При предварительном осмотре и с применением искусственных дыхательных газовых смесей",
				NOT_SHOW_EXAM_AND_ALT_TEXT, addTextCatalog.getText("с применением дыхательных смесей"), addTextCatalog.getText("empty_5")));
		
		map.put(ONCE_EVERY_5_YEARS, new ExamLimiter(ONCE_EVERY_5_YEARS, "1 раз в 5 лет", 
				ALWAYS_SHOW_TEXT, addTextCatalog.getText("1 раз в 5 лет")));
		
		map.put(ONCE_EVERY_3_YEARS, new ExamLimiter(ONCE_EVERY_3_YEARS, "1 раз в 3 года", 
				ALWAYS_SHOW_TEXT, addTextCatalog.getText("1 раз в 3 года")));
		
		map.put(ONCE_EVERY_2_YEARS, new ExamLimiter(ONCE_EVERY_2_YEARS, "1 раз в 2 года", 
				ALWAYS_SHOW_TEXT, addTextCatalog.getText("1 раз в 2 года")));
		
		map.put(ONE_TIMES_PER_YEAR, new ExamLimiter(ONE_TIMES_PER_YEAR, "1 раз в год", 
				ALWAYS_SHOW_TEXT, addTextCatalog.getText("1 раз в год")));
		
		map.put(BY_INDICATIONS, new ExamLimiter(BY_INDICATIONS, "По показаниям", 
				ALWAYS_SHOW_TEXT, addTextCatalog.getText("по показаниям")))	;	
	}
	
	/**
	 * Reads the name straight from the map entry. For a code that init never registered, get
	 * returns null and the field read throws NullPointerException.
	 */
	public String getLimitName(int code) {
		ExamLimiter cur = map.get(code);
		return cur.limitName;
	}
	
	/**
	 * Create new instance of ExamLimiter.
	 **/
	public ExamLimiter createExamLimiter(int codeLimiter) {
		// Copies every field of the stored template into a new ExamLimiter, so callers never
		// receive the map's own instance. An unregistered code fails as in getLimitName.
		ExamLimiter eLimit = map.get(codeLimiter);
		return new ExamLimiter(eLimit.examCode, eLimit.limitName, eLimit.typeAction,
				eLimit.truePart, eLimit.falsePart);
	}
	
	public List<TableRow> getListExamLimitation() {
		List<TableRow> lst = new ArrayList<TableRow>();
		LimitNameComparator ancomp = new LimitNameComparator(map);
		// Keys are ordered by limiter name, not by code, using String.compareTo. For example, "1
		// раз в 2 года" sorts before "18 лет и старше" because a space sorts below '8'. Names must
		// stay distinct, since equal names compare as 0 and the TreeMap would keep only one of
		// those codes.
		TreeMap<Integer, ExamLimiter> sortedTree = new TreeMap<Integer, ExamLimiter>(ancomp);
		for (int eCode : map.keySet()) {
			sortedTree.put(eCode, map.get(eCode));
		}
		
		// Each row is a TableData of code and name, so the returned list is in name order.
		for (int eCode : sortedTree.keySet()) {
			lst.add(new TableData(sortedTree.get(eCode).examCode, sortedTree.get(eCode).limitName));
		}	
			
		return lst;
	}
	
	/**
	 * These are the limiter codes; each one serves as both a map key and the stored examCode.
	 */
	public static final int ONLY_MALE = 111;
	public static final int ONLY_FEMALE = 125;
	public static final int AGE_40_AND_OVER = 135;// 40 лет и старше
	public static final int ONLY_PRELIMINARY_EXAM = 157;//При предварительных осмотрах
	public static final int ONLY_18_40 = 178;// от 18 до 40 лет
	public static final int ONLY_OVER_40 = 187;// старше 40 лет
	public static final int ONLY_18_AND_OVER = 198;//18 лет и старше
	
	public static final int BY_INDICATIONS = 221;//По показаниям
	public static final int ONE_TIMES_PER_YEAR = 241;//1 раз в год
	public static final int ONCE_EVERY_2_YEARS = 251; // 1 раз в 2 года
	public static final int ONCE_EVERY_3_YEARS = 261;// 1 раз в 3 года
	public static final int ONCE_EVERY_5_YEARS = 271;// 1 раз в 5 лет
		
	public static final int PRELIMINARY_EXAM_OR_INDICATIONS = 281;// При предварительном осмотре и по показаниям
	public static final int UNDER_40_ONCE_EVERY_2_YEARS = 299;// До 40 лет 1 раз в 2 года, затем ежегодно	
	public static final int PRELIMINARY_EXAM_OR_EPIDINDICATIONS = 305;// При предварительном осмотре и по эпидпоказаниям
	public static final int PRELIMINARY_EXAM_AND_40_M_DEPTH = 308;// При предварительном осмотре и на глубине 40 м
	public static final int PRELIMINARY_EXAM_AND_BREATHING_MIXTURE = 322;// При предварительном осмотре и с применением дыхательных смесей
	
	/**
	 * These are action types, given as the third ExamLimiter argument and kept separate from the
	 * limiter codes above.
	 */
	public static final int NOT_SHOW_EXAM = 10001;
	public static final int NOT_SHOW_EXAM_AND_ALT_TEXT = 10003;
	public static final int ALWAYS_SHOW_TEXT = 10002;	
	
	
	/*
	 *	Orders limiter codes by limit name
	 */
	final class LimitNameComparator implements Comparator {
		
		private Map<Integer, ExamLimiter> map;
		
		public LimitNameComparator(Map<Integer, ExamLimiter> map) {
			this.map = map;
		}
		
		@Override
		public final int compare(Object a, Object b) {
			Integer key1 = (Integer) a;
			Integer key2 = (Integer) b;
			ExamLimiter s1 = map.get(key1);
			ExamLimiter s2 = map.get(key2);
			return s1.limitName.compareTo(s2.limitName);
		}
		
	}//LimitNameComparator
}
