package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 16: keys 4, 2, 6, 4, 6 on the title open the service screen; '0' returns. */
public class ServiceScreenTest {

    @Test
    public void sequenceOpensServiceScreenAndZeroReturns() throws Exception {
        Host.title();
        int[] keys = {52, 50, 54, 52};
        for (int i = 0; i < keys.length; i++) {
            Host.tap(keys[i], "serviceStep");
        }
        Host.tap(54, "state");
        assertEquals(9999, Host.get("state"));
        Host.waitFor("nextState", 9999);
        Host.tap(48, "state");
        assertEquals(10, Host.get("state"));
    }
}
