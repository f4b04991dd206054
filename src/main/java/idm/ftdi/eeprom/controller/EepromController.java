package idm.ftdi.eeprom.controller;

import arto.guiutilities.ChangeLocaleListener;
import arto.guiutilities.DebugLogger;
import arto.guiutilities.LocalizedResourceSet;
import arto.guiutilities.Log;
import arto.guiutilities.ResBundle;

import idm.ftdi.eeprom.model.EepromException;
import idm.ftdi.eeprom.model.EepromModel;
import idm.ftdi.eeprom.model.HardWareInterface;
import idm.ftdi.eeprom.model.Reg;
import idm.ftdi.eeprom.programmator.Programmer;
import idm.ftdi.programmator.view.EepromFileActionListener;
import idm.ftdi.programmator.view.EepromFileEvent;
import idm.ftdi.programmator.view.MainFrame;
import idm.ftdi.programmator.view.plot.AngleFrame;
import idm.ftdi.programmator.view.plot.ErrorReg;
import idm.ftdi.programmator.view.plot.PlotFrame;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Контроллер eeprom программатора. Управлениет моделью данных и графическим
 * интерфейсом
 */
public class EepromController implements ProgrammerListener, ChangeLocaleListener {

	private static final Logger debuglog = DebugLogger.getLogger(EepromController.class.getName());
	private ConfXmlParser xmlParser;
	private MainFrame mainFrame;
	private EepromModel eepromModel;
	private Programmer programmer;
	private String titleDevice;
	private CopyOnWriteArrayList<ErrorReg> errorRegsViews; // Представления с отображением ошибок
	private Log log;
	private ResBundle localize;

	private static float freq = 0.04f;
	private TimerEvent timerEvent = null;
	private Timer timer;
	private Timer refreshTimer;
	private AtomicBoolean polling = new AtomicBoolean();
	
	private PlotFrame plotFrame;
	private AngleFrame angleFrame;
	private EepromTimerListener timerListener;

	public static final String CONF_FILE_NAME = "conf.xml";

	/**
	 * Конструктор
	 * 
	 * @throws UnsatisfiedLinkError
	 *             (в случае проблем с dll)
	 */
	public EepromController() throws UnsatisfiedLinkError {
		localize = LocalizedResourceSet.current().newBundle(getClass().getName());
		log = new Log();
		programmer = new Programmer();

		xmlParser = new ConfXmlParser(CONF_FILE_NAME); // парсит файл
														// конфигурации
		eepromModel = xmlParser.getEepromModel();
		titleDevice = null;
		// The clock divisor is set once here, before any port is opened, and is not changed
		// elsewhere in this class.
		programmer.setClockDivisor(256);

		timerListener = new EepromTimerListener();
		errorRegsViews = new CopyOnWriteArrayList<ErrorReg>();

		// создание окна
		mainFrame = new MainFrame(xmlParser.getEepromModel(),
				xmlParser.getRepresentations(), log);
		mainFrame.addProgrammerListener(this);
		// ------------------стартуем таймер обновления серийных номеров устройств----------------
		refreshTimer = new Timer(100, new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Device enumeration is skipped while the port is open so the list refresh does
				// not interfere with an active exchange.
				if (programmer.isOpen()) {
					return;
				}
				try {
					mainFrame.setComboBoxValues(programmer
							.getListDevices());
				} catch (IOException e1) {
					System.out.println("IOException: " + e1.getMessage());
				}
			}
		});
		refreshTimer.start();

		// таймер периодического чтения регистров
		timer = new Timer((int) (freq * 1000.0f), null);

		// прослушивание событий окна сохранения/чтения значений из файла
		mainFrame.addEepromFileListener(new EepromFileActionListener() {
			@Override
			public void actionPerformed(EepromFileEvent e) {
				if (e.isSave()) {
					// сохранить значения в файл
					try {
						EepromFile.writeFile(e.getFile(), e.getComment(),
								eepromModel.getEeprom().getEeprom());
					} catch (IOException e1) {
						log.error(MessageFormat.format(localize.getRes("log_exception"), e1.getMessage()));
					}
				} else {
					// прочесть значения из файла
					try {
						ArrayList<Integer> list = EepromFile.readFile(e
								.getFile());
						eepromModel.setEeprom(list);
					} catch (IOException e1) {
						log.error(MessageFormat.format(localize.getRes("log_exception"), e1.getMessage()));
					}
				}
			}
		});
		
		mainFrame.addMenuActionListeners(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if(e.getActionCommand().equals("AngleFrame")){
					if(angleFrame==null){
						angleFrame = new AngleFrame(eepromModel, mainFrame);
						// Views are added once, on first creation, so errorRegsViews never holds
						// duplicates of the same frame.
						errorRegsViews.add(angleFrame);
						angleFrame.addListener(timerListener);
						// A view created while polling is already running starts with its button
						// disabled, matching the state lockButtons gave the existing views.
						if(timerListener.isStarted()){
							angleFrame.setEnabledButton(false);
						}
					}
					angleFrame.setVisible(true);
					
				} else if(e.getActionCommand().equals("PlotFrame")){
					if(plotFrame==null){
						plotFrame = new PlotFrame(eepromModel, mainFrame);
						errorRegsViews.add(plotFrame);
						plotFrame.addListener(timerListener);
						if(timerListener.isStarted()){
							plotFrame.setEnabledButton(false);
						}
					}
					plotFrame.setVisible(true);
				}
				
			}
		});
		
		timer.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The timer handler re-reads the selected device on every tick, so switching the
				// combo box while polling redirects the next cycle to the new device.
				titleDevice = mainFrame.getCurrentDevice();
				programmer.setDeviceName(titleDevice);
				runTimerAction();
			}
		});
	}

	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				new EepromController();
			}
		});
	}

	@Override
	public void localeChanged() {
	}

	@Override
	public void startProgrammer() {
		titleDevice = mainFrame.getCurrentDevice();
		programmer.setDeviceName(titleDevice);

		// запуск в новом потоке, чтобы не занимать GUIu
		new Thread(new Runnable() {

			Integer received = null;

			@Override
			public void run() {
				try {

					programmer.openPortAndInitSpi();
					// The loop runs once; the break on success skips the stop, while a failed
					// start is followed by stop and a 200 ms pause before the port is closed.
					for (int i = 0; i < 1; i++) {
						if (debuglog.isLoggable(Level.INFO)) {
							debuglog.info(localize.getRes("log_try_start"));
						}
						log.info(localize.getRes("log_try_start"));
						// Start is confirmed by reading word 1 after a 30 ms delay; a null read
						// means the device did not respond.
						programmer.start(0xf8, 0xa49b); // запускаем
						programmer.delay(30);
						received = readWord(1, eepromModel);
						if (received != null) {
							if (debuglog.isLoggable(Level.INFO)) {
								debuglog.info(localize.getRes("log_started"));
							}
							log.fine(localize.getRes("log_started"));
							mainFrame.setProgrammerStarted(true);
							break;
						} else {
							if (debuglog.isLoggable(Level.INFO)) {
								debuglog.info("read word is null");
							}
							log.warning(localize.getRes("log_not_started"));
						}
						// не удалось запустить - прекращаем передачу
						programmer.stop();
						programmer.delay(200);
					}
				} catch (IOException e) { // возникла проблема при работе с
											// последовательным портом
					if (debuglog.isLoggable(Level.WARNING)) {
						debuglog.warning(e.getMessage());
					}
					log.error(MessageFormat.format(localize.getRes("log_exception"),
							e.getMessage()));
				} catch (TimeoutException e) {
					if (debuglog.isLoggable(Level.WARNING)) {
						debuglog.warning(e.getMessage());
					}
					log.error(localize.getRes("log_read_error") + ". "
									+ localize.getRes("log_timeout"));
				} catch (EepromException e) { // неудачное чтение eeprom
					if (debuglog.isLoggable(Level.WARNING)) {
						debuglog.warning(e.getMessage());
					}
					log.error(MessageFormat.format(localize.getRes("log_exception"),
							e.getMessage()));
				} finally { // закрываем порт
					try {
						if (programmer.isOpen()) {
							programmer.closePort();
						}
					} catch (IOException e) {
						log.error("Exception: " + e.getMessage());
						if (debuglog.isLoggable(Level.WARNING)) {
							debuglog.warning(e.getMessage());
						}
					}
				}
			}
		}).start();
	}

	@Override
	public void stopProgrammer() {
		// останов в отдельном потоке, чтобы не тормозить GUIu
		new Thread() {
			@Override
			public void run() {
				try {
					// Stop opens the port if needed, so it works even when no start session is
					// open in this program.
					if (!programmer.isOpen()) {
						programmer.openPort();
					}
					programmer.stop(); // фактически - останов для любой сессии
					log.fine(localize.getRes("log_stopped"));
					if (debuglog.isLoggable(Level.INFO)) {
						debuglog.info(localize.getRes("log_stopped"));
					}
					mainFrame.setProgrammerStarted(false);
				} catch (IOException e) {
					log.error("Exception: " + e.getMessage());
					if (debuglog.isLoggable(Level.WARNING)) {
						debuglog.warning(e.getMessage());
					}
				} finally { // закрываем порт
					try {
						if (programmer.isOpen()) {
							programmer.closePort();
						}
					} catch (IOException e) {
						log.error("Exception: " + e.getMessage());
						if (debuglog.isLoggable(Level.WARNING)) {
							debuglog.warning(e.getMessage());
						}
					}
				}
			}
		}.start();
	}

	@Override
	public void readRegister(String regTitle) {
		new Thread() { // в отдельном потоке
			@Override
			public void run() {
				try {
					log.info(MessageFormat.format(
							localize.getRes("log_try_read_reg"), regTitle));
					programmer.openPort();
					Integer readed = read(regTitle, eepromModel);
					if (readed != null) { // чтение произошло успешно
						mainFrame.clearErrorReg(eepromModel.getReg(regTitle)
								.getTitle());
						// The delay comes between clearing the error mark and updating the model
						// value.
						programmer.delay(200);
						// The raw word is stored through setValueRegDisplaced, which takes the
						// register title rather than an address, unlike pushWord.
						eepromModel.setValueRegDisplaced(regTitle, readed);
						log.fine(MessageFormat.format(
								localize.getRes("log_read"), regTitle));
					} else { // чтение не удалось (нет связи)
						mainFrame.setErrorReg(eepromModel.getReg(regTitle)
								.getTitle());
					}
				} catch (IOException e) { // возникла проблема при работе с
											// последовательным портом
					if (debuglog.isLoggable(Level.WARNING)) {
						debuglog.warning(e.getMessage());
					}
					log.error(localize.getRes("log_not_read"));
				} catch (TimeoutException e) {
					if (debuglog.isLoggable(Level.WARNING)) {
						debuglog.warning(e.getMessage());
					}
					log.error(localize.getRes("log_read_error") + ". "
							+ localize.getRes("log_timeout"));
				} catch (EepromException e) { // несоответствие модели
					if (debuglog.isLoggable(Level.WARNING)) {
						debuglog.warning(e.getMessage());
					}
					log.error(localize.getRes("log_not_read"));
				} finally { // закрываем порт
					try {
						if (programmer.isOpen()) {
							programmer.closePort();
						}
					} catch (IOException e) {
						log.error("Exception: " + e.getMessage());
					}
				}
			}
		}.start();
	}

	@Override
	public void readAllRegisters() {
		new Thread() { // в отдельном потоке
			@Override
			public void run() {
				try {
					log.info(localize.getRes("log_try_read"));
					programmer.openPort();
					// Every address of the model is read in order; a null read marks all registers
					// at that address as failed and leaves the model word unchanged, then the loop
					// continues.
					for (int i = 0; i < eepromModel.getEeprom().getLength(); i++) {
						Integer readed = readWord(i, eepromModel);
						if (readed == null) { // ошибка
							// выделяем все регистры в данном адресе
							ArrayList<Reg> array = eepromModel
									.getArrayRegOfAddress(i);
							for (Reg reg : array) {
								mainFrame.setErrorReg(reg.getTitle());
							}
						} else {
							// убираем ошибку из регистров
							ArrayList<Reg> array = eepromModel
									.getArrayRegOfAddress(i);
							for (Reg reg : array) {
								mainFrame.clearErrorReg(reg.getTitle());
							}
							eepromModel.pushWord(i, readed);
						}
					}
					log.fine(localize.getRes("log_read_all"));
				} catch (IOException e) { // возникла проблема при работе с
											// последовательным портом
					if (debuglog.isLoggable(Level.WARNING)) {
						debuglog.warning(e.getMessage());
					}
					log.error(localize.getRes("log_not_read"));
				} catch (TimeoutException e) {
					if (debuglog.isLoggable(Level.WARNING)) {
						debuglog.warning(e.getMessage());
					}
					log.error(localize.getRes("log_read_error") + ". "
							+ localize.getRes("log_timeout"));
				} catch (EepromException e) { // несоответствие модели
					if (debuglog.isLoggable(Level.WARNING)) {
						debuglog.warning(e.getMessage());
					}
					log.error(localize.getRes("log_not_read"));
				} finally { // закрываем порт
					try {
						if (programmer.isOpen()) {
							programmer.closePort();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}

	@Override
	public void writeRegister(String regTitle) {
		new Thread() {
			@Override
			public void run() {
				try {
					log.info(MessageFormat.format(
							localize.getRes("log_try_write_reg"), regTitle));
					programmer.openPort();
					Reg reg = eepromModel.getReg(regTitle);
					// The current word is read first so write() can merge the register's new value
					// into the other bits of the same word via model.getWord.
					Integer readed = read(regTitle, eepromModel); // читаю
					if (readed != null) { // чтение произошло успешно
						mainFrame.clearErrorReg(reg.getTitle());
						programmer.delay(15);
						// Erase is issued only for registers flagged isErase; the 15 ms delays
						// separate read, erase and write on the device.
						if (reg.isErase()) {
							erase(regTitle, eepromModel);
						}
						programmer.delay(15);
						write(reg.getTitle(), eepromModel, readed); // записываю
						log.fine(MessageFormat.format(
								localize.getRes("log_write"), regTitle));
					} else {
						mainFrame.setErrorReg(reg.getTitle());
					}
				} catch (IOException e) { // возникла проблема при работе с
											// последовательным портом
					if (debuglog.isLoggable(Level.WARNING)) {
						debuglog.warning(e.getMessage());
					}
					log.error(localize.getRes("log_write_error"));
				} catch (TimeoutException e) {
					if (debuglog.isLoggable(Level.WARNING)) {
						debuglog.warning(e.getMessage());
					}
					log.error(localize.getRes("log_write_error") + ". "
							+ localize.getRes("log_timeout"));
				} catch (EepromException e) { // несоответствие модели
					if (debuglog.isLoggable(Level.WARNING)) {
						debuglog.warning(e.getMessage());
					}
					log.error(localize.getRes("log_write_error"));
				} finally { // закрываем порт
					try {
						if (programmer.isOpen()) {
							programmer.closePort();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}

	/**
	 * Слушатель событий таймера
	 */
	private class EepromTimerListener implements TimerListener {

		private boolean started=false;
		
		boolean isStarted(){
			return started;
		}
		
		@Override
		public void fireEvent(TimerEvent event) {
			if (event.isStart()) {
				// A second start event while polling is active is ignored; only a stop event
				// clears timerEvent and allows a new start.
				if (timerEvent != null) { // если таймер не пустой - выходим
					return;
				}
				timerEvent = event;
				// Buttons of the other windows are locked while polling runs, so only one view can
				// drive the timer at a time.
				lockButtons();
				// The first read runs at once instead of waiting a full timer period;
				// timer.start() follows so the periodic reads begin after it.
				runTimerAction(); // выполняем первое чтение не дожидаясь
									// события от таймера
				timer.start(); // запускаем таймер на периодические чтения
				started=true;
				log.fine(localize.getRes("log_timer_started"));
			} else { // обрабатываем останов таймера
				timerEvent = null;
				timer.stop();
				unlockButtons();
				started=false;
				log.fine(localize.getRes("log_timer_stopped"));
			}
		}
	}

	/** действие для таймера на чтение регистров */
	private void runTimerAction() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The port doubles as a busy flag: if another operation (or the previous tick)
				// still holds it open, this tick is skipped rather than queued, so with a 40 ms
				// period a slow cycle simply drops ticks. polling makes the check and the open one
				// step, so two ticks cannot both pass the check.
				// timerEvent is taken once, as a stop event can set it to null in between.
				TimerEvent event = timerEvent;
				if (programmer.isOpen() || event == null || !polling.compareAndSet(false, true)) {
					return;
				}
				try {
					ArrayList<Integer> addrs = removeRepeatingAddr(event
							.getRegisters());
					System.out.print("Start: "+new SimpleDateFormat("HH:mm:ss.SSS").format(new Date()));
					programmer.openPortAndInitSpi();
					for (Integer i : addrs) {
						Integer readed = readWord(i, eepromModel);
						if (readed == null) { // ошибка при чтении
							// выделяем все регистры в данном адресе
							ArrayList<Reg> array = eepromModel.getArrayRegOfAddress(i);
							for (Reg reg : array) {
								mainFrame.setErrorReg(reg.getTitle());
							}							
							// The floating views are notified in addition to the main frame, so
							// every view listening through errorRegsViews sees the same error
							// state for the address.
							sendError(eepromModel, i, true);

						} else {
							sendError(eepromModel, i, false);
							// убираем ошибку из регистров
							ArrayList<Reg> array = eepromModel.getArrayRegOfAddress(i);
							for (Reg reg : array) {
								mainFrame.clearErrorReg(reg.getTitle());
							}
							// The word is pushed only after a successful read, so a failed address
							// keeps its previous model value and only its error mark changes.
							eepromModel.pushWord(i, readed);
						}
					}
					System.out.println(" Stop: "+new SimpleDateFormat("HH:mm:ss.SSS").format(new Date()));
				} catch (IOException e) {
					e.printStackTrace();
				} catch (TimeoutException e) {
					e.printStackTrace();
				} catch (EepromException e) {
					e.printStackTrace();
				} finally {
					try{
						if(programmer.isOpen()) programmer.closePort();
					}catch(IOException e){
						e.printStackTrace();
					}
					polling.set(false);
				}
			}			
		}).start();
	}

	/** убирает повторяющиеся адреса */
	private ArrayList<Integer> removeRepeatingAddr(String[] regNameSet) {

		// Returns one entry per distinct address, kept at the position of its last occurrence,
		// e.g. registers at addresses 3, 5, 3 give [5, 3]. An empty array gives an empty list; an
		// unknown register name fails in getReg.
		ArrayList<Integer> out = new ArrayList<Integer>();

		for (int i = 0; i < regNameSet.length; i++) {
			int addr = eepromModel.getReg(regNameSet[i]).getAddr();

			boolean find = false;

			// поиск для текущего адреса в других оставшихся регистрах
			if (i != regNameSet.length - 1) {
				for (int j = i + 1; j < regNameSet.length; j++) {
					if (eepromModel.getReg(regNameSet[j]).getAddr() == addr) {
						find = true;
					}
				}
			}

			if (find == false) {
				out.add(addr);
			}
		}
		return out;
	}

	/**
	 * Отсылает событие об ошибке чтения / записи
	 * 
	 * @param model
	 *            модель с данными
	 * @param addr
	 *            адрес ошибки
	 * @param setError
	 *            <code>false</code> для для снятия ошибки
	 */
	private void sendError(EepromModel model, int addr, boolean setError) {
		ArrayList<Reg> regs = model.getArrayRegOfAddress(addr);
		ArrayList<String> regNames = new ArrayList<String>();
		for (Reg r : regs) {
			regNames.add(r.getTitle());
		}
		sendError(regNames, setError);
	}

	/**
	 * Отсылает событие об ошибке / снятии ошибки для всех представлений,
	 * которые отображают регистры
	 * 
	 * @param regs
	 *            имена регистров
	 * @param setError
	 *            true для ошибки
	 */
	private void sendError(ArrayList<String> regs, boolean setError) {
		// Each view receives the whole list of register names at the address in one call.
		if (setError) {
			for (ErrorReg r : errorRegsViews) {
				r.setError(regs);
			}
		} else {
			for (ErrorReg r : errorRegsViews) {
				r.clearError(regs);
			}
		}
	}

	/** блокируем все кнопки других окон */
	private void lockButtons() {
		if (plotFrame != null) {
			plotFrame.setEnabledButton(false);
		}
		if (angleFrame != null) {
			angleFrame.setEnabledButton(false);
		}
	}

	/** разблокируем все кнопки других окон */
	private void unlockButtons() {
		if (plotFrame != null) {
			plotFrame.setEnabledButton(true);
		}
		if (angleFrame != null) {
			angleFrame.setEnabledButton(true);
		}
	}

	/**
	 * Выполняет цикл стирания регистра
	 * 
	 * @param regTitle
	 *            название регистра
	 * @param model
	 *            модель с данными
	 * @throws IOException
	 *             в случае проблем с портом
	 * @throws EepromException
	 *             в случае неверных данных в модели
	 */
	private void erase(String regTitle, EepromModel model) throws IOException,
			EepromException {
		// The erase command is built from the register's address and sent with the data of the
		// "ERASE" command from the OWI command set.
		programmer
				.erase(model.getCommands(HardWareInterface.OWI)
						.getCommandErase(model.getReg(regTitle).getAddr()),
						model.getCommands(HardWareInterface.OWI)
								.getCommand("ERASE").getData());

	}

	/**
	 * Выполняет цикл записи регистра
	 * 
	 * @param regTitle
	 *            название регистра
	 * @param model
	 *            модель с данными
	 * @throws IOException
	 *             в случае проблем с портом
	 * @throws EepromException
	 *             в случае неверных данных в модели
	 */
	private void write(String regTitle, EepromModel model, int readedWord)
			throws IOException, EepromException {
		// The word written is the previously read word combined with the register value in the
		// model.
		programmer.writeWord(model.getCommands(HardWareInterface.OWI)
				.getCommandWrite(model.getReg(regTitle).getAddr()),
				model.getWord(readedWord, regTitle));
	}

	/**
	 * Выполняет цикл чтения регистра
	 * 
	 * @param regTitle
	 *            название регистра
	 * @param model
	 *            модель с данными
	 * @return прочтеннное значение
	 * @throws IOException
	 *             в случае проблем с портом
	 * @throws EepromException
	 *             в случае неверных данных в модели
	 * @throws TimeoutException
	 */
	private Integer read(String regTitle, EepromModel model)
			throws IOException, TimeoutException, EepromException {
		// Reads the whole word containing the register; may return null when there is no answer.
		return programmer.readWord(model.getCommands(HardWareInterface.OWI)
				.getCommandRead(model.getReg(regTitle).getAddr()));
	}

	/**
	 * Выполняет цикл чтения слова по адресу
	 * 
	 * @param address
	 *            адрес
	 * @param model
	 *            модель с данными
	 * @return прочтеннное значение
	 * @throws IOException
	 *             в случае проблем с портом
	 * @throws EepromException
	 *             в случае неверных данных в модели
	 * @throws TimeoutException
	 */
	private Integer readWord(int address, EepromModel model)
			throws IOException, TimeoutException, EepromException {
		// Reads by raw address, independent of register names; used for bulk and periodic reads.
		return programmer.readWord(model.getCommands(HardWareInterface.OWI)
				.getCommandRead(address));
	}

}
