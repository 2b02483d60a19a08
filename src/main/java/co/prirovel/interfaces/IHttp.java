package co.prirovel.interfaces;

/**
 * Lets HTTP handlers show a titled message in a crouton style (41 success, 42 error, 43 info).
 */
public interface IHttp {
    void showResponseMessage(String title, String message, int style);
}
