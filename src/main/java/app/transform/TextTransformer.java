package app.transform;

/**
 * This is a contract only; each implementation fixes the meaning of key, merge and param.
 */
public interface TextTransformer {

    boolean check(String data, String key, boolean forceEnable);

    String transform(String input, String merge, String param);

}
