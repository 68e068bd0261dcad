/*
 * Carries one status-check outcome: the numeric state code and text from the server, plus the
 * holder of the callback it is reported to.
 */
package unique.packagename.registration.number;

public final class RegistrationState {
    final CallbackHolder holder;
    public int stateCode;
    public String message;

    public RegistrationState(CallbackHolder info, String text, int state){
        this.holder= info;
        this.stateCode = state;
        this.message = text;
    }
    @Override
    public final String toString(){
        return "registration state: " + stateCode + " " + message;
    }
}
