/*
 * Mutable holder that bundles a status code with a preliminary and a periodic examination
 * register. The no-argument constructor leaves status at 0 and both registers null.
 */
package unnamed;

import examinations302.entities.RegisterExaminations;

public final class RegisterPair {

    public int status;
    public RegisterExaminations registerPreliminary;
    public RegisterExaminations registerPeriodic;

    public RegisterPair(int status, RegisterExaminations registerPreliminary, RegisterExaminations registerPeriodic) {
        this.status = status;
        this.registerPreliminary = registerPreliminary;
        this.registerPeriodic = registerPeriodic;
    }

    public RegisterPair() {
    }
}
