/*
 * Keeps one Company entity per process, loaded lazily from the database through Hibernate or
 * created when the table is empty. getInstance builds the single holder on its first call and
 * fills company via findOrCreateCompany. getCompany returns that cached value when it is set and
 * otherwise repeats the lookup without storing the result.
 */
package unnamed;

import examinations302.entities.Company;
import examinations302.entities.RegisterExaminations;
import examinations302.utilities.HibernateUtil;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import org.hibernate.Session;
import org.hibernate.Transaction;

public final class CompanyHolder implements Serializable {

	public Company company = null;
	public static CompanyHolder instance = null;

	private CompanyHolder() {
	}

	public static CompanyHolder getInstance() {
		if (instance == null) {
			instance = new CompanyHolder();
			instance.company = findOrCreateCompany();
		}
		return instance;
	}

	public final Company getCompany() {
		if (company != null) {
			return company;
		}
		return findOrCreateCompany();
	}

	private static Company findOrCreateCompany() {
		Company cmp = findCompany();
		if (cmp == null) {
			cmp = createCompany();
		}
		return cmp;
	}

	private static Company createCompany() {
		Company cmp = new Company();
		// The company is saved before the register is attached and again after, so the new
		// RegisterExaminations, marked non-periodic and copying the company's current name, is
		// persisted with it.
		ExaminationDao.saveOrUpdateEntity(cmp);

		RegisterExaminations register = new RegisterExaminations();
		register.setCompany(cmp);
		register.setDateCreate(new Date());
		register.setCompanyName(cmp.getCompanyName());
		register.setPeriodic(Boolean.FALSE);
		cmp.getRegistersExaminations().add(register);
		ExaminationDao.saveOrUpdateEntity(cmp);
		return cmp;
	}

	private static Company findCompany() {
		Session session = HibernateUtil.openSession();
		Transaction tx = session.beginTransaction();
		String hql = "select company from Company as company ";
		List<Company> result = session.createQuery(hql).list();
		tx.commit();
		// The query has no ordering, so when several companies exist the first row returned is
		// used.
		if (result.isEmpty()) {
			return null;
		} else {
			return result.get(0);
		}
	}
}
