/*
 * Keeps the FTDI GPIO state as two value bytes and two direction bytes in int fields. Pin numbers
 * 0-7 map to bits of the low byte, and 8-15 map to bit num-8 of the high byte. Changing a bit only
 * updates these fields. The caller must then send them to the chip itself, as FtdiMpsse does with
 * its set-data-bits commands.
 */
package idm.ftdi.eeprom.programmator;

/**
 * FTDI GPIO pins
 */
public class FtdiPins{
    /**
     * These constants are bit positions, not masks: CSN = 4 selects mask 0x10.
     */
    public final static int SCK    = 0x00;
    public final static int MOSI   = 0x01;
    public final static int MISO   = 0x02;
    public final static int CSN    = 0x04;
        
    /**
     * From PRG onward, pins live in the high byte; ERR = 9 is bit 1 of highPinsValue.
     */
    public final static int PRG   = 0x08;
    
    public final static int ERR    = 0x09;
    
    public final static int EN_SSI = 0x0a; // ssi isolator (ADuM3100)
    
    public final static int EN_OWI = 0x0b;  // owi isolator (ADuM3250)
    
    public final static int EN_TWI = 0x0c; // i2c switches ADG2128
    public final static int NET_X  = 0x0d;
    public final static int RST    = 0x0e;
    public final static int EN_VPP = 0x0f;
    
    /**
     * Only bits 0-7 of each field are used. A direction bit of 1 means output and 0 means input.
     */
    public int lowPinsValue = 0b000000000;
    public int highPinsValue = 0b000000000;
    public int lowPinsDirection = 0b000000000;
    public int highPinsDirection = 0b000000000;
    
    /**
     * num is a bit index 0-7 within the byte, and the updated byte is returned.
     */
    public int setBitLowPinValue(int num){
        lowPinsValue |= (1<<num);
        return lowPinsValue;
    }
    
    public int setBitHighPinValue(int num){
        highPinsValue |= (1<<num);
        return highPinsValue;
    }
    
    public int clearBitLowPinValue(int num){
        lowPinsValue &= ~(1<<num);
        return lowPinsValue;
    }
    
    public int clearBitHighPinValue(int num){
        highPinsValue &= ~(1<<num);
        return highPinsValue;
    }
    
    /**
     * For example, EN_TWI = 12 sets bit 4 (0x10) of highPinsValue.
     */
    public void setBitValue(int num){
        if (num<8)
            setBitLowPinValue(num);
        else
            setBitHighPinValue(num-8);
    }
    
    public void clearBitValue(int num){
        if (num<8)
            clearBitLowPinValue(num);
        else
            clearBitHighPinValue(num-8);
    }    
    
    public int setBitLowPinDirection(int num){
        lowPinsDirection |= (1<<num);
        return lowPinsDirection;
    }
    
    public int setBitHighPinDirection(int num){
        highPinsDirection |= (1<<num);
        return highPinsDirection;
    }
    
    public int clearBitLowPinDirection(int num){
        lowPinsDirection &= ~(1<<num);
        return lowPinsDirection;
    }
    
    public int clearBitHighPinDirection(int num){
        highPinsDirection &= ~(1<<num);
        return highPinsDirection;
    }
    
    public void setBitDirection(int num){
        if (num<8)
            setBitLowPinDirection(num);
        else
            setBitHighPinDirection(num-8);
    }
    
    public void clearBitDirection(int num){
        if (num<8)
            clearBitLowPinDirection(num);
        else
            clearBitHighPinDirection(num-8);
    }
    
    /**
     * Returns 0 or the pin's bit weight within its own byte; ERR = 9 with value 0x06 gives 0x06 &
     * 0x02 = 0x02.
     */
    public static int multToMask(int pin, int value){
        if (pin < 8){
            return value & (1 << pin);
        } else {
            return value & (1 << (pin - 8));        
        }
    }
}
