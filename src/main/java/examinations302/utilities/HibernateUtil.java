/*
 * Builds one Hibernate SessionFactory when the class loads, registering every annotated entity and
 * applying connection settings. Callers then get sessions in two ways. openSession keeps one
 * session per thread in a ThreadLocal and reuses it until closeSession. currentSession instead
 * asks the factory's own current-session context. getSeesionStatus reports on the thread's stored
 * session. If building the factory fails, the error is only logged, and every later method that
 * touches sessionFactory will throw.
 */
package examinations302.utilities;

import MKB.Disease;

import examinations302.entities.AdditionalService;
import examinations302.entities.AnyData;
import examinations302.entities.BlankPanel;
import examinations302.entities.Client;
import examinations302.entities.Company;
import examinations302.entities.Diagnosis;
import examinations302.entities.Disorders;
import examinations302.entities.ExamLimitation;
import examinations302.entities.Examination;
import examinations302.entities.ExaminationDisease;
import examinations302.entities.ExaminationFactor;
import examinations302.entities.Factor;
import examinations302.entities.FactorDisease;
import examinations302.entities.FactorSpec;
import examinations302.entities.FactorStudy;
import examinations302.entities.Hospital;
import examinations302.entities.Location;
import examinations302.entities.Marker;
import examinations302.entities.Person;
import examinations302.entities.PersonService;
import examinations302.entities.PersonSpec;
import examinations302.entities.PersonStudy;
import examinations302.entities.PhraseTemplate;
import examinations302.entities.PrintBlank;
import examinations302.entities.RegisterExaminations;
import examinations302.entities.SpecOperator;
import examinations302.entities.Specialist;
import examinations302.entities.Study;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.boot.registry.StandardServiceRegistry;
import org.hibernate.boot.registry.StandardServiceRegistryBuilder;
import org.hibernate.cfg.Configuration;

import unnamed.LicenseChecker;

public class HibernateUtil {

    /**
     * Stays null if the static block failed.
     */
    private static SessionFactory sessionFactory;

    /**
     * Raw ThreadLocal holding each thread's Session, hence the casts when reading it.
     */
    public static final ThreadLocal session = new ThreadLocal();

    static {
        try {
            Configuration conf;
            conf = new Configuration().configure();
            conf.addAnnotatedClass(Client.class);
            conf.addAnnotatedClass(Disease.class);
            conf.addAnnotatedClass(Study.class); 
            conf.addAnnotatedClass(Disorders.class); 
            conf.addAnnotatedClass(ExamLimitation.class); 
            conf.addAnnotatedClass(Factor.class); 
            conf.addAnnotatedClass(FactorDisease.class); 
            conf.addAnnotatedClass(FactorStudy.class); 
            conf.addAnnotatedClass(FactorSpec.class); 
            conf.addAnnotatedClass(Specialist.class); 
            conf.addAnnotatedClass(Company.class); 
            conf.addAnnotatedClass(Examination.class);
            conf.addAnnotatedClass(ExaminationDisease.class);
            conf.addAnnotatedClass(ExaminationFactor.class);
            conf.addAnnotatedClass(Person.class);
            conf.addAnnotatedClass(PersonStudy.class);
            conf.addAnnotatedClass(PersonSpec.class);
            conf.addAnnotatedClass(RegisterExaminations.class);
            conf.addAnnotatedClass(Disease.class);
            
            conf.addAnnotatedClass(Location.class);
            conf.addAnnotatedClass(AnyData.class);
            conf.addAnnotatedClass(PrintBlank.class);
            conf.addAnnotatedClass(Diagnosis.class);
            conf.addAnnotatedClass(SpecOperator.class); 
            conf.addAnnotatedClass(BlankPanel.class);
            conf.addAnnotatedClass(Hospital.class);
            conf.addAnnotatedClass(PersonService.class);
            conf.addAnnotatedClass(AdditionalService.class);
            conf.addAnnotatedClass(PhraseTemplate.class);
            conf.addAnnotatedClass(Marker.class); 
            
            // When the checker reports it is available, its properties replace those loaded by
            // configure() from the classpath config file, so its settings take over.
            LicenseChecker licenseChecker = new LicenseChecker();
            if(licenseChecker.isAvailable()){
                conf.setProperties(licenseChecker.getProperties());
            }
            
            // The registry is built from the final property set, after the license override, so
            // the factory sees those settings.
            StandardServiceRegistryBuilder sb = new StandardServiceRegistryBuilder();
            sb.applySettings(conf.getProperties());
            StandardServiceRegistry standardServiceRegistry = sb.build();
            sessionFactory = conf.buildSessionFactory(standardServiceRegistry);
        } catch (Throwable e) {
            e.printStackTrace();
            Logger.getLogger(HibernateUtil.class.getName()).log(Level.SEVERE, null, e);
        }
    }

    /**
     * Separate from the thread-local session below: this returns whatever the factory's configured
     * current-session context provides.
     */
    public static org.hibernate.Session currentSession()
            throws HibernateException {
        return sessionFactory.getCurrentSession();
    }

    /**
     * The first call on a thread opens a session and stores it. Every later call on that thread
     * returns the same one until closeSession clears it.
     */
    public static org.hibernate.Session openSession()
            throws HibernateException {
        org.hibernate.Session s = (org.hibernate.Session) session.get();
        if (s == null) {
            s = sessionFactory.openSession();
            session.set(s);
        }
        return s;
    }

    public static void closeSession()
            throws HibernateException {
        org.hibernate.Session s = (org.hibernate.Session) session.get();

        // The slot is cleared before closing, so even if close throws, the next openSession opens
        // a fresh session.
        session.set(null);

        if (s != null) {
            s.close();
        }
    }

    /**
     * The last branch is reached when the thread still holds a session that was closed without
     * closeSession.
     */
    public static String getSeesionStatus() {
        org.hibernate.Session s = (org.hibernate.Session) session.get();
        if (s == null) {
            return "Нет сессии";
        } else if (s.isOpen()) {
            return "Открыта";
        } else {
            return "непонятно";
        }
    }

}
