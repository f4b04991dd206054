package idm.ftdi.eeprom.programmator;

import arto.guiutilities.DebugLogger;

import idm.ftdi.programmator.view.DataTypeConverter;

import java.io.IOException;
import java.util.concurrent.TimeoutException;
import java.util.logging.Level;
import java.util.logging.Logger;

/** Programmer driven through FTDI MPSSE in SPI mode
 */
public class Programmer extends FtdiMpsse{
    
    private static final Logger debuglog = DebugLogger.getLogger(Programmer.class.getName());
    
    // MPSSE commands for programmer
    public final static int AVR_CMD_GIVE_RECEIVED_WORD      = 0x80;
    public final static int AVR_CMD_TRANSMIT_COMMAND        = 0x81;
    public final static int AVR_CMD_TRANSMIT_COMMAND_AND_WORD = 0x82;
    public final static int AVR_CMD_TRANSMIT_COMMAND_AND_READ_WORD = 0x83;
    public final static int AVR_CMD_GIVE_STATUS = 0x84;
    public final static int AVR_CMD_RESET_SPI   = 0x8f;
    
    /**
     * Status byte layout: bit 7 is the error flag, bit 0 is done.
     */
    public final static int ERR_MASK    = 0b10000000;
    public final static int DONE_MASK   = 0b00000001;
    
    /**
     * Cleared by setClockDivisor and setDeviceName so the next spiInit runs initSpi again; closing
     * the port does not clear it.
     */
    private boolean spiInit = false;

    private int clockDivisor;
    private String deviceName;

    /** Constructor
     * @throws UnsatisfiedLinkError FTDI D2XX driver are not found
     */
    public Programmer() throws UnsatisfiedLinkError{}
    
    /** Write command to programmer
     * @param command in binary format
     * @throws IOException 
     */
    public void writeCommand(int command) throws IOException{
        // Two-byte frame: the transmit-command opcode, then the command byte.
        byte[] out = new byte[2];
        out[0] = (byte)AVR_CMD_TRANSMIT_COMMAND;
        out[1] = (byte)command;
        spiWrite(out);
    }
    
    /** Erase word
     * @param word 16-bit word. If null do chip erase
     * @throws IOException 
     */
    public void erase(int command, Integer word) throws IOException{
        // A non-null word sends the command together with the word; null sends the command alone.
        if (word != null){
            writeWord(command, word);
            return;
        }
        writeCommand(command);
    }
    
    /** Write word to programmer
     * @param command command
     * @param word 16-bit word
     * @throws IOException 
     */
    public void writeWord(int command, int word) throws IOException{
        byte[] out = new byte[4];
        out[0] = (byte)AVR_CMD_TRANSMIT_COMMAND_AND_WORD;
        out[1] = (byte)command;
        // The word goes high byte first: 0x1234 becomes 0x12, 0x34. Bits above 16 are dropped.
        out[2] = (byte)(word>>8);
        out[3] = (byte)word;
        spiWrite(out);
    }

    /** Private status of programmer
     */
    private class Status{
        private boolean error = false;
        private boolean done  = false;
        public Status(boolean error, boolean done){
            this.error = error;
            this.done  = done;
        }
    }
    
    /** Read programmer full status
     * @return Status 
     * @throws IOException
     * @throws TimeoutException 
     */
    public Status readStatus() throws IOException, TimeoutException{
        byte[] out = new byte[5];
        // Full-duplex transfer of two bytes (length 1 means 2): the status request, then a filler
        // byte. The reply arrives while the filler is clocked, so received[1] holds the status.
        out[0] = CMD_CLOCK_DATA_BYTES_IN_AND_OUT;
        out[1] = 1; // output Data from CPU to FTDI (Read length)
        out[2] = 0;
        out[3] = (byte)AVR_CMD_GIVE_STATUS;
        out[4] = 0;
        ftdi.write(out);
        long time = System.currentTimeMillis();
        while(true){
            int numBytesToRead = ftdi.getQueueStatus();
            // Waits until both clocked-in bytes are queued before decoding.
            if (numBytesToRead >= 2) {
                byte[] received = ftdi.read(numBytesToRead);
                if (debuglog.isLoggable(Level.INFO)){
                if (received != null){
                    String info = "Read Status: received:";
                        for(byte x: received){
                            info += " " + Integer.toHexString(x & 0xff);
                        }
                    debuglog.info(info);
                    boolean err  = (received[1] & ERR_MASK) == ERR_MASK;
                    boolean done = (received[1] & DONE_MASK) == DONE_MASK;
                    debuglog.warning("Status: err: " + err);
                    debuglog.warning("Status: done: " + done);
                }else{
                    debuglog.info("Read Status: NULL");
                }
                }
                return new Status((received[1] & ERR_MASK) == ERR_MASK, (received[1] & DONE_MASK) == DONE_MASK);
            }
            if (System.currentTimeMillis() - time > timeout){
                if (debuglog.isLoggable(Level.WARNING)){
                    debuglog.warning("Read Status Timeout");
                }
                throw new TimeoutException("Read Status Timeout");
            }
        }
    }
    
    /** Read word by command
     * @param command command to programmer
     * @return 16-bit word
     * @throws IOException
     * @throws TimeoutException 
     */
    public Integer readWord(int command) throws IOException, TimeoutException{
        byte[] out = new byte[2];
        out[0] = (byte)AVR_CMD_TRANSMIT_COMMAND_AND_READ_WORD;
        out[1] = (byte)command;
        if (debuglog.isLoggable(Level.INFO)){
            debuglog.info("Read word... ");
            debuglog.info("Command: " + Integer.toHexString(out[1] & 0xff));
        }
        spiWrite(out);
        // Polls status until the done bit is set. This timeout spans all polls, and each
        // readStatus call also has its own. A set error bit makes the method return null, so
        // callers must check for it.
        long time = System.currentTimeMillis();
        Status status;
        while(true){
            status = readStatus();
            if (status.done){
               if (status.error){
                   if (debuglog.isLoggable(Level.INFO)){
                        debuglog.info("Read Error");
                   }
                   return null; // error
               }else{
                    int result = readReceivedWord();
                    if (debuglog.isLoggable(Level.INFO)){
                        debuglog.info("Word received: " + Integer.toHexString(result & 0xffff));
                        debuglog.info("\r\n");
                    }
                    return result; // success
               }
            }
            if (System.currentTimeMillis() - time > timeout){
                if (debuglog.isLoggable(Level.WARNING)){
                    debuglog.warning("Read Word Timeout");
                }
                throw new TimeoutException("Read Word Timeout");
            }
        }
    }
    
    /** Read received word from programmer
     * @return 16-bit word
     * @throws IOException
     * @throws TimeoutException 
     */
    public int readReceivedWord() throws IOException, TimeoutException{
        byte[] out = new byte[6];
        // Three bytes are clocked (length 2): the request and two fillers. The byte received
        // during the request is dropped, and bytes 1 and 2 go to bytesToInt in arrival order.
        out[0] = CMD_CLOCK_DATA_BYTES_IN_AND_OUT;
        out[1] = 2; // output Data from CPU to FTDI (Read length)
        out[2] = 0;
        out[3] = (byte)AVR_CMD_GIVE_RECEIVED_WORD;
        out[4] = 0;
        out[5] = 0;
        ftdi.write(out);
        long time = System.currentTimeMillis();
        while(true){
            int numBytesToRead = ftdi.getQueueStatus();
            if (numBytesToRead >= 3) {
                byte[] received = ftdi.read(numBytesToRead);
                byte[] result = new byte[2];
                result[0] = received[1];
                result[1] = received[2];
                return DataTypeConverter.bytesToInt(result);
            }
            if (System.currentTimeMillis() - time > timeout){
                if (debuglog.isLoggable(Level.WARNING)){
                    debuglog.warning("Get Received Word Timeout");
                }
                throw new TimeoutException("Get Received Word Timeout");
            }
        }
    }
    
    /** SPI write: send sequence of bytes
     * @param data byte array of data to write
     * @throws IOException 
     */
    @Override
    public void spiWrite(byte[] data) throws IOException{    
        // Overrides the base method without toggling CSN and without delays, so every frame from
        // writeCommand, writeWord and start goes out as one bare MPSSE write.
        byte[] out = new byte[3+data.length];
        out[0] = CMD_CLOCK_DATA_BYTES_OUT_ON_PLUS_VE_EDGE;
        out[1] = (byte) ((data.length - 1) & 0xFF);
        out[2] = (byte) (((data.length - 1) >> 8) & 0xFF);
        for (int i = 0; i < data.length; i++){
            out[i + 3] = data[i];
        }
        ftdi.write(out);
    }

    /** SPI read function
     * @return int output value
     * @throws IOException in case of input-output error
     * @throws TimeoutException in case of timeout
     */
    @Override
    public int spiRead() throws IOException, TimeoutException{
        // Same as the base read but without CSN handling or delays.
        byte[] out = new byte[3];
        out[0] = CMD_CLOCK_DATA_BYTES_IN_ON_MINUS_VE_EDGE;
        out[1] = (byte) (1 & 0xFF); // output Data from CPU to FTDI (Read length)
        out[2] = (byte) ((1 >> 8) & 0xFF);
        ftdi.write(out);
        long time = System.currentTimeMillis();
        while(true){
            int numBytesToRead = ftdi.getQueueStatus();
            if (numBytesToRead >= 2) {
                byte[] received = ftdi.read(numBytesToRead);
                return DataTypeConverter.bytesToInt(received);
            }
            if (System.currentTimeMillis() - time > timeout){
                if (debuglog.isLoggable(Level.WARNING)){
                    debuglog.warning("SPI Read Timeout");
                }
                throw new TimeoutException("SPI Read Timeout");
            }
        }
    }
    
    /** Initializing FTDI as SPI with clock specified 
     * @throws IOException
     */
    public void spiInit() throws IOException{
        // initSpi runs at most once until a setter clears the flag.
        if (!spiInit){
            if (debuglog.isLoggable(Level.INFO)){
                debuglog.info("Start SPI Init");
            }
            initSpi(clockDivisor);
            spiInit = true;
        }
    }
    
    /** Start programmer
     * @param command active command
     * @param word additional word. Should be 0 if only command required
     * @throws IOException
     */
    public void start(int command, int word) throws IOException{
        // Resets the programmer's SPI receiver first; the 10 ms pause comes before the first real
        // frame.
        spiWrite(new byte[]{(byte)AVR_CMD_RESET_SPI});
        delay(10);
        writeWord(command, word);
        if (debuglog.isLoggable(Level.INFO)){
            debuglog.info("FTDI Low Pins Directions: " + String.format("%8s", Integer.toBinaryString(ftdiPins.lowPinsDirection)).replace(" ", "0"));
            debuglog.info("FTDI High Pins Directions: " + String.format("%8s", Integer.toBinaryString(ftdiPins.highPinsDirection)).replace(" ", "0"));
            debuglog.info("FTDI Low Pins Values: " + String.format("%8s", Integer.toBinaryString(ftdiPins.lowPinsValue)).replace(" ", "0"));
            debuglog.info("FTDI High Pins Values: " + String.format("%8s", Integer.toBinaryString(ftdiPins.highPinsValue)).replace(" ", "0"));
            debuglog.info("Start Programmer...");
            debuglog.info("Send command: " + Integer.toBinaryString(command));
            debuglog.info("Send word: " + Integer.toHexString(word));
        }
    }

    /** Stop programmer
     * @throws IOException
     */
    public void stop() throws IOException{
        if (debuglog.isLoggable(Level.INFO)){
            debuglog.info("Stop programmer...");
        }
        // Leaves TWI disabled, OWI enabled and CSN high. The high byte is sent before the low
        // byte.
        ftdiPins.setBitDirection(FtdiPins.EN_TWI);  // 1
        ftdiPins.setBitDirection(FtdiPins.EN_OWI); // 1
        ftdiPins.setBitValue(FtdiPins.EN_TWI); // 1 ADG2128 is off
        ftdiPins.clearBitValue(FtdiPins.EN_OWI);  // 0 ADuM3250 is on
        ftdiPins.setBitValue(FtdiPins.CSN);

        setDataBitsHighByte();
        setDataBitsLowByte();
    }

    /** Open COM-port with FTDI with device name, specified as deviceName
     * @throws IOException
     */
    public void openPortAndInitSpi() throws IOException{
        // Uses the name from setDeviceName and the divisor from setClockDivisor, so both must be
        // set beforehand.
        openPort(deviceName);
        spiInit();
    }

    /** Open COM-port with FTDI with device name, specified as deviceName
     * @throws IOException
     */
    public void openPort() throws IOException{
        openPort(deviceName);
    }

    /**
     * @return clockDivisor used for SPI clock
     */
    public int getClockDivisor() {
        return clockDivisor;
    }

    /**
     * Set clock divisor used for SPI clock
     * @param clockDivisor
     */
    public void setClockDivisor(int clockDivisor) {
        this.clockDivisor = clockDivisor;
        spiInit = false; // to reinit SPI
    }

    /**
     * @return FTDI device name
     */
    public String getDeviceName() {
        return deviceName;
    }

    /**
     * Set FTDI device name
     * @param deviceName
     */
    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
        spiInit = false; // to reinit SPI
    }
}
