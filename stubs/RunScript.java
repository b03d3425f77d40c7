/*
 * Stand-in for the script runner that starts the tools from scripts. It only starts the Eclipse
 * runtime, with its own arguments, from a thread named "Script Runner", as the runner does.
 */
import org.eclipse.core.runtime.adaptor.EclipseStarter;

public class RunScript {
    public static void main(String[] args) throws Exception {
        Thread runner = new Thread(() -> {
            try {
                EclipseStarter.run(args, null);
            }
            catch (Exception e) {
                throw new RuntimeException(e);
            }
        }, "Script Runner");
        runner.start();
        runner.join();
    }
}
