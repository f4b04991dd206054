package idm.ftdi.eeprom.programmator;

import arto.guiutilities.DebugLogger;

import idm.ftdi.programmator.view.DataTypeConverter;

import java.io.IOException;
import java.util.concurrent.TimeoutException;
import java.util.logging.Level;
import java.util.logging.Logger;

import jd2xx.JD2XX;

/**
 * Drives an FTDI chip in MPSSE mode through the D2XX driver. Pin state is kept in ftdiPins and
 * reaches the chip only when setDataBitsLowByte or setDataBitsHighByte is called.
 */
public class FtdiMpsse {
    
    private static final Logger debuglog = DebugLogger.getLogger(FtdiMpsse.class.getName());
    
    /**
     * The byte-clocking opcodes take a two-byte length, low byte first, that holds the byte count
     * minus one.
     */
    public final static int  CMD_CLOCK_DATA_BYTES_OUT_ON_PLUS_VE_EDGE = 0x10;
    public final static int  CMD_CLOCK_DATA_BYTES_IN_ON_MINUS_VE_EDGE = 0x24;
    public final static int  CMD_CLOCK_DATA_BYTES_IN_AND_OUT          = 0x34;
    public final static int  CMD_SET_DATA_BITS_LOWBYTE                = 0x80;
    public final static int  CMD_READ_DATA_BITS_LOWBYTE               = 0x81;
    public final static int  CMD_SET_DATA_BITS_HIGHBYTE               = 0x82;
    public final static int  CMD_READ_DATA_BITS_HIGHBYTE              = 0x83;
    public final static int  CMD_SET_CLOCK_DIVISOR                    = 0x86;

    /**
     * Poll limit in milliseconds for the read loops; the driver's own read timeout is set to 0 in
     * initSpi.
     */
    protected long timeout = 2000;
    protected JD2XX ftdi = new JD2XX();
    protected FtdiPins ftdiPins = new FtdiPins();
    private boolean open;

    
    public void setTimeout(long milliseconds){
        timeout = milliseconds;
    }

    /** Constructor
     * @throws UnsatisfiedLinkError FTDI D2XX driver are not found
     */
    public FtdiMpsse() throws UnsatisfiedLinkError{}
    
    public FtdiPins getFtdiPins(){
        return ftdiPins;
    }
    
    public boolean isOpen(){
        return open;
    }
    
    /** Open FTDI port using it's description
     * @param deviceName description of FTDI
     * @throws IOException 
     */
    public void openPort(String deviceName) throws IOException{
        ftdi.openByDescription(deviceName);
        // Set only after openByDescription returns without throwing.
        open = true;
        if (debuglog.isLoggable(Level.INFO)){
            debuglog.info("Port Opened " + deviceName);
        }
    }
    
    public void closePort() throws IOException{
        ftdi.close();
        open = false;
        if (debuglog.isLoggable(Level.INFO)){
            debuglog.info("Port Closed");
        }
    }
    
    public String[] getListDevices() throws IOException{
        return (String[]) ftdi.listDevicesByDescription();
    }
    
    /** Initialize FTDI as in SPI
     * @param clockDivisor SPI clock divisor
     * @throws IOException 
     */
    public void initSpi(int clockDivisor) throws IOException{
        
        if (debuglog.isLoggable(Level.INFO)){
            debuglog.info("Init FTDI...");
        }

        // Reset device
        ftdi.resetDevice();
        
        // Clean receive buffer
        int numBytesToRead = ftdi.getQueueStatus();
        // Drains bytes left over from earlier traffic so the queue-status polls below count only
        // replies to new commands.
        ftdi.read(numBytesToRead);

        // Set USB request transfer size
        ftdi.setUSBParameters(65536, 65536);
        
        // Disables the event and error characters.
        ftdi.setChars(0, false, 0, false);
                
        // Set read timeout of 0 ms, and write timeout of 500 ms
        ftdi.setTimeouts(0, 500);

        // Set latency timer
        ftdi.setLatencyTimer(1);

        // Set flow control
        ftdi.setFlowControl(256,0,0);

        // Reset bit mode, then switch to MPSSE
        ftdi.setBitMode(0x0, 0);
        // Mode 0 resets the bit mode first; mode 2 then selects MPSSE, after which every write is
        // parsed as MPSSE commands.
        ftdi.setBitMode(0x0, 2);

        // Give the chip time to initialise
        delay(50);

        // With divide-by-5 enabled the clock base is 12 MHz, so SCK = 12 MHz / ((1 + divisor) *
        // 2); a divisor of 5 gives 1 MHz.
        cmdEnableClkDivideBy5();
        cmdDisableAdaptiveClocking();
        cmdDisable3PhaseDataClocking();
        cmdSetClockDivisor(clockDivisor);
        
        if (debuglog.isLoggable(Level.INFO)){
            debuglog.info("Reset power...");
        }

        // set bit directions (1 - output, 0 - input)
        ftdiPins.setBitDirection(FtdiPins.EN_OWI); // 1
        ftdiPins.setBitValue(FtdiPins.EN_OWI);     // 1 ADuM3250 is off

        ftdiPins.setBitDirection(FtdiPins.EN_TWI); // 1
        ftdiPins.setBitValue(FtdiPins.EN_TWI);     // 1 ADG2128 is off
        
        ftdiPins.setBitDirection(FtdiPins.EN_SSI); // 1
        ftdiPins.clearBitValue(FtdiPins.EN_SSI);   // 0 ADuM3100 is on
        
        // set all bitvalues
        setDataBitsLowByte();
        setDataBitsHighByte();
    
        // Settling time before the second stage enables TWI and turns the SPI pins into outputs.
        delay(50);

        // set bit directions (1 - output, 0 - input)
        ftdiPins.setBitDirection(FtdiPins.EN_OWI);   // 1
        ftdiPins.setBitValue(FtdiPins.EN_OWI);       // 1 ADuM3250 is off

        ftdiPins.setBitDirection(FtdiPins.EN_TWI);   // 1
        ftdiPins.clearBitValue(FtdiPins.EN_TWI);     // 0 ADG2128 is on
        
        // MISO keeps direction 0, so it stays an input.
        ftdiPins.setBitDirection(FtdiPins.SCK);      // 1
        ftdiPins.setBitDirection(FtdiPins.CSN);      // 1
        ftdiPins.setBitDirection(FtdiPins.MOSI);     // 1
        ftdiPins.setBitDirection(FtdiPins.NET_X);    // 1
        
        // SCK idles high, CSN starts low and MOSI starts high.
        ftdiPins.setBitValue(FtdiPins.SCK);
        ftdiPins.clearBitValue(FtdiPins.CSN);
        ftdiPins.setBitValue(FtdiPins.MOSI);
        
        setDataBitsLowByte();
        setDataBitsHighByte();
    }
    
    /** 
     *Set Data Bits High Byte
     */
    public void setDataBitsHighByte() throws IOException{
        // MPSSE expects the opcode, then the pin values, then the directions (1 = output); the
        // order of the three writes matters.
        ftdi.write(CMD_SET_DATA_BITS_HIGHBYTE);
        ftdi.write(ftdiPins.highPinsValue);
        ftdi.write(ftdiPins.highPinsDirection);
    }
    
    /** 
     * Set Data Bits Low Byte
     */
    public void setDataBitsLowByte() throws IOException{
        ftdi.write(CMD_SET_DATA_BITS_LOWBYTE);
        ftdi.write(ftdiPins.lowPinsValue);
        ftdi.write(ftdiPins.lowPinsDirection);
    }
    
    /** 
     * Command to disable 3-phase data clocking
     * @throws IOException 
     */
    public void cmdDisable3PhaseDataClocking() throws IOException{
        ftdi.write(0x8d);
    }
    
    /** 
     * Command to enable divide by 5
     * @throws IOException 
     */
    public void cmdEnableClkDivideBy5() throws IOException{
        ftdi.write(0x8b);
    }

    /** 
     * Command to disable adaptive clock
     * @throws IOException 
     */
    public void cmdDisableAdaptiveClocking() throws IOException{
        ftdi.write(0x97);
    }
    
    /** 
     * Command to set clock divisor.
     * @param clockDivisor
     * @throws IOException 
     */
    public void cmdSetClockDivisor(int clockDivisor) throws IOException{
        // Only the low 16 bits of clockDivisor are sent; larger values are truncated.
        ftdi.write(CMD_SET_CLOCK_DIVISOR);

        // clock divisor, low byte first
        ftdi.write((byte) clockDivisor);
        ftdi.write((byte) (clockDivisor >> 8));
    }
    
    /**
     * Send 33 clocked bits out
     */
    public void send33Bits() throws IOException
    {
        // set SCK low
        ftdiPins.clearBitValue(FtdiPins.SCK);
        // The low byte is sent again so the SCK change reaches the chip before clocking starts.
        setDataBitsLowByte();
        
        // 8 bits four times
        byte[] out = new byte[3];
        // Each of these commands clocks out (length + 1) bits, so 7 gives 8 bits; four of them
        // plus one with length 0 give 4 * 8 + 1 = 33 bits.
        out[0] = 0x13;
        out[1] = 7;
        out[2] = 0x55;
        ftdi.write(out);
        ftdi.write(out);
        ftdi.write(out);
        ftdi.write(out);
        
        // 1 bit once
        out[0] = 0x13;
        out[1] = 0;
        out[2] = 0;
        ftdi.write(out);
        
        // set SCK back to high
        ftdiPins.setBitValue (FtdiPins.SCK);
        setDataBitsLowByte();
    }
    
    /** Jd2xx for spi write
     * @param data needs to write data
     * @throws IOException in case write exception
     */
    public void spiWrite(byte[] data) throws IOException{
        // CSN is held low for the whole transfer, with 5 ms before and 10 ms after the data.
        csnDown(); // /CS = 0
        delay(5);
        byte[] out = new byte[3+data.length];
        out[0] = CMD_CLOCK_DATA_BYTES_OUT_ON_PLUS_VE_EDGE;
        // The length field is data.length - 1, low byte first: 4 bytes give 0x03 0x00. data must
        // hold 1 to 65536 bytes.
        out[1] = (byte) ((data.length - 1) & 0xFF);
        out[2] = (byte) (((data.length - 1) >> 8) & 0xFF);
        for (int i = 0; i < data.length; i++){
            out[i + 3] = data[i];
        }
        ftdi.write(out);
        delay(10);
        csnUp(); // /CS = 1
    }
    
    /** SPI read function
     * @return int output value
     * @throws IOException in case of input-output error
     * @throws TimeoutException in case of timeout
     */
    public int spiRead() throws IOException, TimeoutException{
        csnDown(); // /CS = 0
        delay(5);
        byte[] out = new byte[3];
        out[0] = CMD_CLOCK_DATA_BYTES_IN_ON_MINUS_VE_EDGE;
        out[1] = (byte) (1 & 0xFF); // output Data from CPU to FTDI (Read length)
        out[2] = (byte) ((1 >> 8) & 0xFF);
        ftdi.write(out);
        long time = System.currentTimeMillis();
        // Busy-polls until at least two bytes are queued; everything queued is then read and
        // passed to bytesToInt. CSN is raised on both the return path and the timeout path.
        while(true){
            int numBytesToRead = ftdi.getQueueStatus();
            if (numBytesToRead >= 2) {
                byte[] b = ftdi.read(numBytesToRead);
                csnUp(); // /CS = 1
                return DataTypeConverter.bytesToInt(b);
            }
            long etime = System.currentTimeMillis() - time;
            if (etime > timeout){
                csnUp(); // /CS = 1
                throw new TimeoutException();
            }
        }
    }
    
    private void csnDown() throws IOException{
        ftdiPins.clearBitLowPinValue(FtdiPins.CSN);
        setDataBitsLowByte();
    }
    
    private void csnUp() throws IOException{
        ftdiPins.setBitLowPinValue(FtdiPins.CSN);
        setDataBitsLowByte();
    }

    /** Read pins low byte. Pin directions are not changed
     * @return pins low byte
     * @throws IOException in case receive error
     * @throws TimeoutException in case it longs more then @param timeout
     */
    public int readDataBitsLowByte() throws IOException, TimeoutException{
        // The timeout is checked only while nothing is queued; the first queued byte is returned
        // as the pin states.
        ftdi.write(CMD_READ_DATA_BITS_LOWBYTE);
        long time = System.currentTimeMillis();
        while(true){
            if (ftdi.getQueueStatus() == 0) {
                long etime = System.currentTimeMillis() - time;
                if (etime > timeout){
                    throw new TimeoutException();
                }
            }else{
                return ftdi.read();
            }
        }
    }
    
    /** Read pins high byte. Pin directions are not changed.
     * Waits until data arrives.
     * @return pins high byte
     * @throws IOException in case receive error
     */
    public int readDataBitsHighByte() throws IOException, TimeoutException{
        // Unlike readDataBitsLowByte this loop has no time limit; it returns only once a byte is
        // queued.
        ftdi.write(CMD_READ_DATA_BITS_HIGHBYTE);
        while(true){
            if (ftdi.getQueueStatus() == 0) {
            }else{
                return ftdi.read();
            }
        }
    }

    /** Timeout
     * @param ms time ins ms to wait
     */
    public void delay(int ms){
        // An interrupt ends the sleep early, and the method then returns normally.
        try {
            Thread.sleep(ms);
        } catch (InterruptedException ex) {
        }
    }
}
