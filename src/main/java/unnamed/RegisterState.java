/*
 * Holds an integer status and a register of examinations in public mutable fields; the no-argument
 * constructor leaves status 0 and register null.
 */
package unnamed;

import examinations302.entities.RegisterExaminations;

public final class
        RegisterState
{
    public RegisterState( int status, RegisterExaminations register )
    {
        this.status = status;
        this.register = register;
    }

    @SuppressWarnings("unused")
    public RegisterState() {}

    public int status;
    public RegisterExaminations register;
    @SuppressWarnings("unused")
    RegisterExaminations examinations;
}
