/*
 * Holds a flat list of price items, each tagged sp (specialist), st (study) or sr (service) and
 * carrying an id, a name and an optional price. A list is filled from a serialized code string,
 * from an examination's entries, from all reference data, or from imported rows through addPrice.
 * It can be written back as a code string, pushed into the stored entities, searched for a price
 * by name, or turned into table rows for one type. Services are keyed by name throughout, while
 * specialists and studies are serialized and applied by id.
 */
package unnamed;

import examinations302.entities.AdditionalService;
import examinations302.entities.Examination;
import examinations302.entities.PersonService;
import examinations302.entities.PersonSpec;
import examinations302.entities.PersonStudy;
import examinations302.entities.Specialist;
import examinations302.entities.Study;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import ru.medsoftpro.util.table.TableRow;

public final class PriceList {

    private List<PriceItem> items = new ArrayList<PriceItem>();

    /**
     * Splits on ¦ and parses each token as one item. An empty string gives an empty list, and the
     * trailing ¦ written by toCodeString yields no extra token.
     */
    public PriceList(String codeString) {
        StringTokenizer tok = new StringTokenizer(codeString, "¦");
        while (tok.hasMoreTokens()) {
            String nextToken = tok.nextToken();
            PriceItem item = new PriceItem(nextToken);
            items.add(item);
        }
    }

    /**
     * Specialists and studies take the cost recorded on the person's entry, while services take
     * the cost from the service entity itself.
     */
    public PriceList(Examination examination) {

        for (Object obj : examination.getListPersonSpec()) {
            PersonSpec personSpec = (PersonSpec) obj;
            Specialist specialist = personSpec.getSpecialist();
            items.add(new PriceItem(specialist.getId(), "sp", specialist.getSpec(), personSpec.getCost()));
        }
        for (Object obj : examination.getListPersonStudy()) {
            PersonStudy personStudy = (PersonStudy) obj;
            Study study = personStudy.getStudy();
            items.add(new PriceItem(study.getId(), "st", study.getStudy(), personStudy.getCost()));
        }
        for (Object obj : examination.getListPersonService()) {
            PersonService personService = (PersonService) obj;
            AdditionalService service = personService.getService();
            items.add(new PriceItem(service.getId(), "sr", service.getServiceName(), service.getCost()));
        }
    }

    public final boolean isEmpty() {
        return items.isEmpty();
    }

    public PriceList() {
    }

    /**
     * Appends to whatever is already held, so a second call adds every entry again; order follows
     * the DAO's sorted lists.
     */
    public final void loadReferenceData() {

        for (Specialist spec : ExaminationDao.listSpecialistsSorted()) {
            items.add(new PriceItem(spec.getId(), "sp", spec.getSpec(), spec.getCost()));
        }
        for (Study study : ExaminationDao.listStudiesSorted()) {
            items.add(new PriceItem(study.getId(), "st", study.getStudy(), study.getCost()));
        }

        for (AdditionalService service : ExaminationDao.listServicesSorted()) {
            items.add(new PriceItem(service.getId(), "sr", service.getServiceName(), service.getCost()));
        }
    }

    /**
     * Looks the name up and stores the entity's own id and name. Unknown names and unknown types
     * are dropped without notice, and a repeated name adds a second item.
     */
    public final void addPrice(String type, String name, Float price) {

        if (type.equals("sp")) {
            Specialist spec = ExaminationDao.findSpecialistBySpec(name);
            if (spec != null) {
                items.add(new PriceItem(spec.getId(), "sp", spec.getSpec(), price));
            }
            return;
        }
        if (type.equals("st")) {

            Study study = ExaminationDao.findStudyByName(name);
            if (study != null) {
                items.add(new PriceItem(study.getId(), "st", study.getStudy(), price));
            }
            return;
        }
        if (type.equals("sr")) {
            AdditionalService service = ExaminationDao.findAdditionalServiceByName(name);
            if (service != null) {
                items.add(new PriceItem(service.getId(), "sr", service.getServiceName(), price));
            }
            return;
        }
    }

    final class PriceItem {

        public PriceItem(Integer aId, String aType, String aName, Float aPrice) {
            id = aId;
            name = aName;
            type = aType;
            price = aPrice;
        }

        /**
         * Parses type¬key¬price. For sr the key is the name and id stays null. For sp and st the
         * key is an id resolved through the DAO, and if no entity is found both name and id stay
         * null. A price of null stays null; e.g. st¬12¬350.0 gives a study item priced 350.0.
         * Fewer than three tokens makes nextToken throw.
         */
        public PriceItem(String codeString) {

            StringTokenizer tok = new StringTokenizer(codeString, "¬");

            type = tok.nextToken();
            String temp = tok.nextToken();
            String tempPrice = tok.nextToken();

            if (type.equals("sr")) {
                name = temp;
            } else {
                if (type.equals("sp")) {
                    Specialist spec = ExaminationDao.findSpecialistById(Integer.parseInt(temp));
                    if (spec != null) {
                        name = spec.getSpec();
                        id = spec.getId();
                    }
                } else if (type.equals("st")) {
                    Study study = ExaminationDao.findStudyById(Integer.parseInt(temp));
                    if (study != null) {
                        name = study.getStudy();
                        id = study.getId();
                    }
                }
            }

            if (!tempPrice.equals("null") && !tempPrice.isEmpty()) {
                price = Float.parseFloat(tempPrice);
            }
        }
        /**
         * Null for services parsed from a code string and for any item whose lookup found nothing.
         */
        Integer id = null;
        String name;
        String type;
        Float price;

        @Override
        public final String toString() {
            return type + " " + id + " " + name + " " + price;
        }
    }

    /**
     * Writes each item's price, null included, into the matching stored entity and saves it.
     * Services are matched by name and specialists and studies by id; items with no match are
     * skipped.
     */
    public final void applyPrices() {
        for (PriceItem priceStudy : items) {

            if (priceStudy.type.equals("sr")) {
                AdditionalService service = ExaminationDao.findAdditionalServiceByName(priceStudy.name);
                if (service != null) {
                    service.setCost(priceStudy.price);
                    ExaminationDao.saveOrUpdateEntity(service);
                }
            } else if (priceStudy.type.equals("sp")) {
                Specialist spec = ExaminationDao.findSpecialistById(priceStudy.id);
                if (spec != null) {
                    spec.setCost(priceStudy.price);
                    ExaminationDao.saveOrUpdateEntity(spec);
                }
            } else if (priceStudy.type.equals("st")) {
                Study study = ExaminationDao.findStudyById(priceStudy.id);
                if (study != null) {
                    study.setCost(priceStudy.price);
                    ExaminationDao.saveOrUpdateEntity(study);
                }
            }
        }
    }

    /**
     * Returns the first study price matched by name, or null both when nothing matches and when
     * the match has no price.
     */
    public final Float findStudyPrice(PersonStudy personStudy) {
        for (PriceItem priceStudy : items) {
            if (priceStudy.type.equals("st")) {
                if (priceStudy.name != null && priceStudy.name.equals(personStudy.getStudy().getStudy())) {
                    return priceStudy.price;
                }
            }
        }
        return null;
    }

    public final Float findSpecPrice(PersonSpec personSpec) {
        for (PriceItem priceStudy : items) {
            if (priceStudy.type.equals("sp")) {
                if (priceStudy.name != null && priceStudy.name.equals(personSpec.getSpecialist().getSpec())) {
                    return priceStudy.price;
                }
            }
        }
        return null;
    }

    public final Float findServicePrice(PersonService personService) {
        for (PriceItem priceStudy : items) {
            if (priceStudy.type.equals("sr")) {
                if (priceStudy.name.equals(personService.getService().getServiceName())) {
                    return priceStudy.price;
                }
            }
        }
        return null;
    }

    /**
     * Same name lookup as findServicePrice, except items with a null name are skipped first.
     */
    public final Float findAdditionalServicePrice(AdditionalService service) {
        for (PriceItem priceStudy : items) {
            if (priceStudy.name != null ) {
                if (priceStudy.type.equals("sr")) {
                    if (priceStudy.name.equals(service.getServiceName())) {
                        return priceStudy.price;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Counterpart of the String constructor: sr items write their name and the others their id,
     * and a missing price is written as null, which the parser reads back as null. E.g. a
     * specialist with id 3 and no price becomes sp¬3¬null¦.
     */
    public final String toCodeString() {

        StringBuilder sb = new StringBuilder();
        for (PriceItem priceStudy : items) {
            if (priceStudy.type.equals("sr")) {
                sb.append("sr").append("¬").append(priceStudy.name).append("¬").append(priceStudy.price).append("¦");
            } else {
                sb.append(priceStudy.type).append("¬").append(priceStudy.id).append("¬").append(priceStudy.price).append("¦");
            }
        }
        return sb.toString();
    }

    @Override
    public final String toString() {

        StringBuilder sb = new StringBuilder();
        for (PriceItem priceStudy : items) {
            sb.append(priceStudy).append("\n\r");
        }
        return sb.toString();
    }

    /**
     * Counter shared by all PriceRow instances, giving each row without an id a distinct one; it
     * only ever grows.
     */
    private static int nextTempId = 10000000;

    public static final class PriceRow extends TableRow {

        /**
         * Column 0 holds the name and column 1 the formatted price; e.g. the first two rows built
         * with a null id get 10000000 and 10000001.
         */
        public PriceRow(Integer id, String name, Float price) {

            if (id == null) {
                this.id = nextTempId;
                nextTempId++;
            } else {
                this.id = id;
            }
            this.price = price;
            addToList(name);
            addToList(ExaminationUtils2.formatCurrency(price));
        }
        private Integer id;

        @Override
        public final Integer getId() {
            return id;
        }
        public Float price;

        /**
         * Keeps the numeric price and the displayed column 1 in step.
         */
        public final void setPrice(Float newPrice) {
            price = newPrice;
            list.set(1, ExaminationUtils2.formatCurrency(newPrice));

        }

    }

    /**
     * Builds fresh rows for items of the given type in list order, so every call hands new
     * temporary ids to items that have no id.
     */
    public final List<TableRow> toRows(String type) {
        final List<TableRow> list = new ArrayList<TableRow>();
        for (PriceItem priceStudy : items) {
            if (priceStudy.type.equals(type)) {
                PriceRow row = new PriceRow(priceStudy.id, priceStudy.name, priceStudy.price);
                list.add(row);
            }
        }
        return list;
    }
}
