package idm.ftdi.programmator.view.plot;

import java.util.ArrayList;

//Clients implementing this interface mark GUI components of registers as erroneous or clear that mark.
public interface ErrorReg {
    /**
     * Marks the display of one named register as erroneous.
     */
    public void setError(String regName);
    public void clearError(String regName);
    /**
     * Applies the single-name form to each name in order.
     */
    public void setError(ArrayList<String> regNames);
    public void clearError(ArrayList<String> regNames);
}
