// Stand-in for the platform's interaction exception: an operation stops to ask the client a question
// (the confirm form and its parameters in the context); the answer comes back in the next round.
package kd.bos.entity.operate.interaction;

public class KDInteractionException extends RuntimeException {

    private final String sponsor;
    private final InteractionContext interactionContext;

    public KDInteractionException(String sponsor, InteractionContext interactionContext) {
        super(sponsor);
        this.sponsor = sponsor;
        this.interactionContext = interactionContext;
    }

    public String getSponsor() {
        return sponsor;
    }

    public InteractionContext getInteractionContext() {
        return interactionContext;
    }
}
