// Replaces a class of the maker's utility library, which can't be had; written from this program's callers.
package ru.medsoftpro.util;

import org.hibernate.Session;

/** Opens and closes the Hibernate session of the calling thread (used by table loaders). */
public interface HibernateSession {
    Session openSession();

    void closeSession();
}
