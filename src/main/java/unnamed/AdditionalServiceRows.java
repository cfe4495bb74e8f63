/*
 * Counts exam items by name and turns the counts into table rows with a price column, sorted by
 * ExamTableUtil.TextColumnComparator. Three string-keyed maps hold one counter per key: addService
 * fills the service map itself, while getSpecRows and getStudyRows only read whatever entries
 * their maps hold. Each counter keeps the item it was created with, a running count and a price,
 * and its toRow builds a row whose list holds an include flag, the name, the count and the
 * formatted price. The onlyDone flag and the optional PriceList are fixed at construction, and
 * priceOf consults the PriceList only when one is set.
 */
package unnamed;

import examinations302.entities.AdditionalService;
import examinations302.entities.PersonSpec;
import examinations302.entities.PersonStudy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.medsoftpro.util.table.TableRow;

public final class AdditionalServiceRows {

    final Map<String, SpecCount> specAggregates;
    final Map<String, StudyCount> studyAggregates;
    /**
     * Keyed by AdditionalService.getServiceName(); the field is private and addService is its only
     * writer.
     */
    private final Map<String, ServiceCount> serviceAggregates;
    /**
     * Stored for the counters: SpecCount and StudyCount take the same kind of flag and, when it is
     * true, skip items whose result date is null.
     */
    boolean onlyDone = false;
    /**
     * Null means each service's price comes from its own getCost(); see priceOf.
     */
    PriceList priceSource = null;

    /**
     * Builds empty maps with no external price list, so service prices fall back to each service's
     * own cost.
     */
    public AdditionalServiceRows(boolean onlyDone) {

        this.specAggregates = new HashMap();
        this.studyAggregates = new HashMap();
        this.serviceAggregates = new HashMap();

        this.onlyDone = onlyDone;
    }

    /**
     * Same as the single-argument constructor, but priceExternal is asked for the price of each
     * service name seen for the first time.
     */
    public AdditionalServiceRows(boolean onlyDone, PriceList priceExternal) {

        this.specAggregates = new HashMap();
        this.studyAggregates = new HashMap();
        this.serviceAggregates = new HashMap();

        this.onlyDone = onlyDone;
        this.priceSource = priceExternal;
    }

    /**
     * Builds one SpecPriceRow per map entry and sorts the result, which gives a fixed order
     * because HashMap iteration order is unspecified; an empty map yields an empty list.
     */
    public final List<TableRow> getSpecRows() {

        List<TableRow> list = new ArrayList();

        for (String key : this.specAggregates.keySet()) {
            SpecCount spec = this.specAggregates.get(key);
            list.add(spec.toRow());
        }

        Collections.sort(list, new ExamTableUtil.TextColumnComparator());
        return list;
    }

    /**
     * Returns the service's own getCost() when no PriceList was given, otherwise whatever
     * findAdditionalServicePrice returns for it.
     */
    private Float priceOf(AdditionalService addService) {

        if (priceSource == null) {
            return addService.getCost();
        }
        else {
            return priceSource.findAdditionalServicePrice(addService);
        }
    }

    /**
     * Same steps as getSpecRows, applied to the study map.
     */
    public final List<TableRow> getStudyRows() {

        List<TableRow> list = new ArrayList();

        for (String key : this.studyAggregates.keySet()) {

            StudyCount study = this.studyAggregates.get(key);
            list.add(study.toRow());
        }

        Collections.sort(list, new ExamTableUtil.TextColumnComparator());
        return list;
    }

    /**
     * Counts one occurrence under the service's name. The first service with a name fixes that
     * entry's stored service and its price from priceOf, so later services with the same name only
     * raise the count. Example without a price list: adding A at cost 100, A at cost 120, then B
     * gives A count 2 at price 100 and B count 1.
     */
    public final void addService(AdditionalService addService) {
        if (this.serviceAggregates.containsKey(addService.getServiceName())) {
            this.serviceAggregates.get(addService.getServiceName()).increment();
        }
        else {
            // A new ServiceCount starts at 0, so the increment below makes the first occurrence
            // count 1.
            ServiceCount serviceCount = new ServiceCount(addService, priceOf(addService));
            this.serviceAggregates.put(addService.getServiceName(), serviceCount);
            serviceCount.increment();
        }
    }

    /**
     * Same steps as getSpecRows, applied to the service map filled by addService.
     */
    public final List<TableRow> getServiceRows() {

        List<TableRow> list = new ArrayList();

        for (String key : this.serviceAggregates.keySet()) {

            ServiceCount service = this.serviceAggregates.get(key);
            list.add(service.toRow());
        }

        Collections.sort(list, new ExamTableUtil.TextColumnComparator());
        return list;

    }

    /**
     * Counter for one spec with a price fixed at construction. The constructor does not count the
     * spec it receives, so the count starts at 0 and only accumulate raises it.
     */
    final class SpecCount {

        private final PersonSpec spec;
        private int count = 0;
        private Float price = 0f;
        private final boolean onlyDone;

        public SpecCount(PersonSpec personSpec, Float price, boolean onlyDone) {
            this.spec = personSpec;
            this.onlyDone = onlyDone;
            this.price = price;
        }

        /**
         * Equality compares spec names only; the cast throws ClassCastException when obj is of
         * another type.
         */
        @Override
        public final boolean equals(Object obj) {
            SpecCount wPersonSpec = (SpecCount) obj;
            String specName = this.spec.getSpecName();
            return specName.equals(wPersonSpec.spec.getSpecName());
        }

        /**
         * Counts the item unless onlyDone is set and it has no result date; with onlyDone true, an
         * item whose getDateResult() is null leaves the count unchanged.
         */
        public final void accumulate(PersonSpec personSpec) {

            if (!this.onlyDone || personSpec.getDateResult() != null) {
                this.count++;
            }
        }

        public final SpecPriceRow toRow() {
            return new SpecPriceRow(this.spec, this.count, this.price);
        }
    }

    /**
     * Study counterpart of SpecCount, with the same zero start and the same onlyDone rule.
     */
    final class StudyCount {

        private final PersonStudy study;
        private int count = 0;
        private Float price = 0f;
        private final boolean onlyDone;

        public StudyCount(PersonStudy personStudy, Float price, boolean onlyDone) {
            this.study = personStudy;
            this.onlyDone = onlyDone;
            this.price = price;
        }

        @Override
        public final boolean equals(Object obj) {
            StudyCount wPersonStudy = (StudyCount) obj;
            String studyName = this.study.getStudyName();
            return studyName.equals(wPersonStudy.study.getStudyName());
        }

        public final void accumulate(PersonStudy personStudy) {

            if (!this.onlyDone || personStudy.getDateResult() != null) {
                this.count++;
            }
        }

        public final StudyPriceRow toRow() {
            return new StudyPriceRow(this.study, this.count, this.price);
        }
    }

    /**
     * Counter for one service name; it has no onlyDone filter, so every increment counts.
     */
    final class ServiceCount {

        private final AdditionalService service;
        private int count = 0;
        private Float price = 0f;

        public ServiceCount(AdditionalService addService, Float price) {
            this.service = addService;
            this.price = price;
        }

        @Override
        public final boolean equals(Object obj) {
            ServiceCount wPersonService = (ServiceCount) obj;
            String serviceName = this.service.getServiceName();
            return serviceName.equals(wPersonService.service.getServiceName());
        }

        public final void increment() {
            this.count++;
        }

        public final ServicePriceRow toRow() {
            return new ServicePriceRow(this.service, this.count, this.price);
        }
    }

    /**
     * Row for one spec count. Its list columns are, in order: include flag (starting TRUE), spec
     * name, count and formatted price, and the getters read those fixed positions, so the order of
     * the adds in the constructor must stay as it is.
     */
    public static final class SpecPriceRow extends TableRow implements ExamTableUtil.ExamRecord {

        private final Integer specId;
        /**
         * Keeps the unformatted price, because the last column holds only the result of
         * formatCurrency.
         */
        final Float price;

        public SpecPriceRow(PersonSpec personSpec, int plan, Float price) {

            this.specId = personSpec.getId();

            this.addToList(Boolean.TRUE);
            this.addToList(personSpec.getSpecName());

            this.addToList(plan);

            this.price = price;
            this.addToList(ExaminationUtils2.formatCurrency(price));
        }

        /**
         * Reads column 2, the count added in the constructor; the cast needs that element to be an
         * Integer.
         */
        public final int getCount() {
            return (Integer) this.list.get(2);
        }

        @Override
        public final Integer getId() {
            return this.specId;
        }

        public final String getName() {
            return (String) this.list.get(1);
        }

        @Override
        public final Boolean getIncludePayment() {
            return (Boolean) this.list.get(0);
        }

        /**
         * Rewrites only column 0, so the include flag can change after construction while the
         * name, count and price stay as built.
         */
        @Override
        public final void setIncludePayment(Boolean includePayment) {
            this.list.set(0, includePayment);
        }
    }

    /**
     * Study row with the same column layout and accessors as SpecPriceRow.
     */
    public static final class StudyPriceRow extends TableRow implements ExamTableUtil.ExamRecord {

        private final Integer studyId;
        final Float price;

        public StudyPriceRow(PersonStudy personStudy, int plan, Float price) {

            this.studyId = personStudy.getId();

            this.addToList(Boolean.TRUE);
            this.addToList(personStudy.getStudyName());

            this.addToList(plan);

            this.price = price;
            this.addToList(ExaminationUtils2.formatCurrency(price));
        }

        public final int getCount() {
            return (Integer) this.list.get(2);
        }

        @Override
        public final Integer getId() {
            return this.studyId;
        }

        public final String getName() {
            return (String) this.list.get(1);
        }

        @Override
        public final Boolean getIncludePayment() {
            return (Boolean) this.list.get(0);
        }

        @Override
        public final void setIncludePayment(Boolean includePayment) {
            this.list.set(0, includePayment);
        }
    }

    /**
     * Service row with the same column layout and accessors as SpecPriceRow.
     */
    public static final class ServicePriceRow extends TableRow implements ExamTableUtil.ExamRecord {

        private final Integer serviceId;
        final Float price;

        public ServicePriceRow(AdditionalService addService, int plan, Float price) {

            this.serviceId = addService.getId();

            this.addToList(Boolean.TRUE);
            this.addToList(addService.getServiceName());

            this.addToList(plan);

            this.price = price;
            this.addToList(ExaminationUtils2.formatCurrency(price));
        }

        public final int getCount() {
            return (Integer) this.list.get(2);
        }

        @Override
        public final Integer getId() {
            return this.serviceId;
        }

        public final String getName() {
            return (String) this.list.get(1);
        }

        @Override
        public final Boolean getIncludePayment() {
            return (Boolean) this.list.get(0);
        }

        @Override
        public final void setIncludePayment(Boolean includePayment) {
            this.list.set(0, includePayment);
        }
    }

}
