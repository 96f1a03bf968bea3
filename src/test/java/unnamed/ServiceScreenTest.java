/*
 * Taps 4, 2, 6 and 4 while watching serviceStep, then the final 6 while watching state, which
 * becomes 9999. Once nextState also reads 9999, '0' brings state back to 10.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Keys 4, 2, 6, 4, 6 on the title open the service screen; '0' returns. */
public class ServiceScreenTest {

    @Test
    public void sequenceOpensServiceScreenAndZeroReturns() throws Exception {
        Host.title();
        int[] keys = {Canvas.KEY_NUM4, Canvas.KEY_NUM2, Canvas.KEY_NUM6, Canvas.KEY_NUM4};
        for (int i = 0; i < keys.length; i++) {
            Host.tap(keys[i], "serviceStep");
        }
        Host.tap(Canvas.KEY_NUM6, "state");
        assertEquals(9999, Host.get("state"));
        Host.waitFor("nextState", 9999);
        Host.tap(Canvas.KEY_NUM0, "state");
        assertEquals(10, Host.get("state"));
    }
}
