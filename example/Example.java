/*
 * Command-line client that connects to the host in the first argument. Once the network is ready,
 * it sends the remaining arguments as one say command, then closes and exits.
 */
import ru.melsaro.client.net.core.Communicator;
import ru.melsaro.client.util.IEventHandler;

public class Example implements IEventHandler {

    private static String[] words;

    public static void main(String[] args) {
        // args[0] is the host, so {h:1, hi, all} gives words {hi, all}; with no arguments the size
        // is -1 and array creation throws.
        words = new String[args.length - 1];
        System.arraycopy(args, 1, words, 0, words.length);
        Communicator.getInstance().setHost(args[0]);
        Communicator.getInstance().setErrorHandler(new Example());
        Communicator.getInstance().init();
    }

    public void networkInitFinished() {
        Communicator.getInstance().send("say", words, false);
        try {
            Thread.sleep(500); // the sender thread writes before the close
        } catch (InterruptedException e) {
        }
        Communicator.getInstance().close();
        System.exit(0);
    }

    public void error(String error) {
        System.out.println(error); // error has closed the connection
        System.exit(1);
    }
}
