package co.prirovel.interfaces;

/**
 * Lets HTTP handlers show a titled message along with the response status code.
 */
public interface IHttp {
    void showResponseMessage(String title, String message, int responseStatusCode);
}
