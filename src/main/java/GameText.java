/**
 * Holds every player-facing string of the game as static arrays, in an English set and a parallel
 * Polish set, along with price, SMS and combo-score tables. Callers fetch a general label with
 * getText(index), which reads a position in one flat table, so a label's position is its identity
 * and must match across languages. Weapon and perk data live in separate arrays indexed by weapon
 * or perk number. The first getText call points the package-visible fields (weaponTitles,
 * perkStats, serverCitiesByRegion and the rest) at the English tables and sets localeLoaded so
 * this happens once. Code that reads those fields directly sees them filled only after getText has
 * run at least once.
 */
public final class GameText {

    /**
     * The table getText indexes into. It is private and stays null until the first getText call
     * binds it to englishTexts, so getText is the only way to read it.
     */
    private static String[] currentTexts;
    /**
     * This field and the other package-visible tables below are assigned in this class only inside
     * getText's first-call block. Until then they read as null unless other code sets them.
     */
    static String[] weaponDescriptions;
    /**
     * Receives weaponNamesDefault, the long weapon names. Its positions match weaponShortTitles
     * and weaponStats, so one weapon number reads all three.
     */
    static String[] weaponTitles;
    /**
     * Receives weaponStatsDefault. Each entry is one or more "label: value" lines, each ending in
     * a newline.
     */
    static String[] weaponStats;
    static String[] perkDescriptions;
    /**
     * Receives perkNamesAlt rather than perkNamesDefault. perkLabels gets the other list, so the
     * two fields can show different names for the same perk number.
     */
    static String[] perkTitles;
    static String[] perkStats;
    /**
     * Receives weaponNamesShort, with the same eleven positions as weaponTitles but shorter
     * strings.
     */
    static String[] weaponShortTitles;
    /**
     * Receives perkNamesDefault. In English its content equals perkTitles, but it is a separate
     * array, so editing one list does not change the other.
     */
    static String[] perkLabels;
    /**
     * Rows follow the region order of serverCitiesByRegion. The last row has a single entry, so
     * only column 0 is valid there.
     */
    static String[][] endingTextsByLevel;
    /**
     * Five rows, one per region, in the same order as the SERVER labels near the end of
     * englishTexts: Europe, Russia, China, USA, Final.
     */
    static String[][] serverCitiesByRegion;
    
    
    /**
     * Position-keyed label table, with the section comments marking its ranges. Index 0 is "New
     * game" and index 6 is "Pause". Positions 9 to 23 hold fifteen "-" entries where polishTexts
     * has its fifteen payment labels, so both tables keep the same index for every later entry.
     * Checked entry by entry, the two line up through the final empty string, and each English "-"
     * sits where only the Polish table has text. Any insert or removal here must be mirrored in
     * polishTexts, or every later index in one language points at a different label. The # and $
     * sequences inside the tutorial strings are returned unchanged by getText.
     */
    private static String[] englishTexts = {
// start menu
"New game",
"Remove viruses from World Servers",
// tutorial
"#1Your goal:\n#0Your goal is to destroy all viruses in each level.\nAfter completing a mission go to  $10  in order to pass on to the next level.",
"#1Use navigation keys located at the bottom left corner $229 to control main character\n Use the button $227 located at the bottom left corner to plant a bomb.",
"#1Weapons and Perks\n#0Press $226 icon in order to gain access to available weaponry.\nPress $228 icon in order to gain access to available perks.",
// level menu
"Credit acc.",
// pause menu
"Pause",
"Weapon select",
"Perks",
// placeholder labels
"-",
"-",
"-",
"-",
"-",
"-",
"-",
"-",
"-",
"-",
"-",
"-",
"-",
"-",
"-",
// message labels
"Press here to select weapon",
"Press here to select perks",
"Press here to enable keyboard",
"Description",
"Loading",
"Press * to select weapon\nPress # to select perks\n As the game progresses, you will uncover new weapons and perks. In the shop you will find all detail information about available inventory ",
"Remote hit!",
"Register",
"World Servers",
"You have completed free missions. Please register to continue.",
"Sending...",
"Results sent succesfully",
"Great! You have completed the mission",
"Mission",
"Reboot",
"Register game",
"SMS payment",
"Paypal payment",
"Sending results",
"Wrong code",
"Congratulations! Game is now unlocked", 
"Your code is:",	
"Use the code to make payment through Paypal on website gamesite.example. You will receive on your e-mail the return code, which enter below:",
"Enter the code below:",
"SMS",
"Paypal",
"To get an access to the next missions (first three are free), you have to register by making a payment.",
"Choose your payment method",
"-",
"you can", 				// split label - "To send SMS you can"
"credit your account",
"unlock game",
"by sending SMS, which costs",
"-",
"Credit your account", 		// credit acc label
"Change country", 			// credit acc label
"Your account has been credited. Have fun!",
"Game is now unlocked.",
// hints
"CONTROLS",
"RULES",
"ENEMIES",
"SHOP",
"Use Joystick or following keys to move:\nUp - 2\nDown - 8\nLeft - 4\nRight - 6\nPlant a bomb - middle joystick button or 5\n\nOther:\n* - choose weapon\n# - choose perk\nPause / continue - Left Soft Key",
"Your goal is to destroy all viruses in order to pass on to the next mission.\nTo defeat the enemies you have to use weapons and perks. The advanced equipment and more destructive weapons you can buy in the shop.\nWith each mission your opponents will be more challenging. On the playing field you will be able to find additional bonuses that will help you fight the enemy.\nRemember - everything is in your hands now!",
"In the shop you can buy some extra weapons and super perks that will help you save the World from virus infection. You can buy stuff in four categories sections: Basic Weapon, Advanced Weapon, Protection and Accessories.",
"You will have to fight hard battles against computer viruses to save the World. Beware of the infection which lurks everywhere and have various skills. Low class viruses  are least dangerous as they have no intelligence and move chaotically. Pay particular attention to hostile predatory viruses who are capable of laying their own bombs and avoiding yours. Prepare your arsenal properly and carefully before battles with viruses Boss, who you will fight against at the end of each episode.",
"You set out on a mission with the aim to remove hostile computer viruses from all four World Servers. The World Order is in your hands now! ",

"Price",
"You lost. Do you want to try again?",
"Autosave",
"You completed the mission in ",
"Completion time for this mission is: ",
"Speed bonus: ",
"Save game",
"Load game",
"Submit results",
"You have lost half your health!",
"Extra health!",
"New enemies!",
"Surprise ...!",
"Victory!",
"Contgratulations!",
"You've saved the planet!",
"Not available",
"Not available",
"Credit your account",
"Shop",
"Your account",
"Basic weapon",
"Advanced weapon",
"Protection",
"Accessories",
"sec.",
"min.",
"Failed to send results...",
"Congratulations! You have defeated all enemies and opened the gates to the next level. Pass through them..."
,"Your time:",
"You've unlocked:",
"-",
"-",
"-",
"-",
"You've unlocked:",
"-",
// webservice messages
"The message has been sent successfully!",
"Failed to send message...",
"Send SMS",
"Send",
"-",
"-",
"OK",
"Cancel",
"Pause menu",
"Best time",
"Most of money",
"seconds",
"Play",
"Skirmish",
"-",
"Back",
"Continue",
"Pixel Forge\n presents",
"Sound on?",
"Yes",
"No",
"Registration",
"-",
"Options",
"About",
"Help",
"Exit",
"on",
"off",
"Music",
"Vibrations",
"continue",
"Mission",
// serwery
"SERVER",
"Europe",
"Russia",
"China",
"USA",	
"Final",
// o grze
"Pixel Forge (c) 2012 Version 1.0\nAll Rights Reserved \n\n Production:\nPixel Forge\npixelforge.example",
"",

};

    /**
     * Weapon order shared by the name, short-name and stats tables in both languages. Positions 0
     * to 3 are the regular bomb with range +0 to +3, 4 is EMP, 5 to 7 are the detonator bombs with
     * +1 to +3, 8 is Plasma, 9 is the guided bomb and 10 is Nuke.
     */
    private static String[] weaponNamesDefault = {
        "Regular bomb",
        "Bomb with range +1",
        "Bomb with range +2",
        "Bomb with range +3",
        "Bomba EMP",
        "Bomb with detonator (range +1)",
        "Bomb with detonator (range +2)",
        "Bomb with detonator (range +3)",
        "Plasma",
        "Guided bomb",
        "Nuke",};
    /**
     * Same eleven positions as weaponNamesDefault with shorter strings. For example, index 5 gives
     * "Detonation +1" where the long table gives "Bomb with detonator (range +1)". getText binds
     * it to weaponShortTitles.
     */
    private static String[] weaponNamesShort = {
        "Regular bomb",
        "Bomb +1",
        "Bomb +2",
        "Bomb +3",
        "Bomba EMP",
        "Detonation +1",
        "Detonation +2",
        "Detonation +3",
        "Plasma",
        "Guided bomb",
        "Nuke",};
    // weapon stats
    private static String[] weaponStatsDefault = {
        "Striking distance: 1\nFire power: 20\n",
        "Striking distance: 2\nFire power: 30\n",
        "Striking distance: 3\nFire power: 40\n",
        "Striking distance: 4\nFire power: 50\n",
        "Striking distance: unlimited\nFire power: 125 HP\n",
        "Striking distance: 2\nFire power: 30\n",
        "Striking distance: 3\nFire power: 40\n",
        "Striking distance: 4\nFire power: 50\n",
        "Striking distance: 2\nFire power: 50 HP / sek.\nRun Time: 5 seconds\n",
        "Striking distance: 3\nFire power: 50 HP\n",
        "Striking distance: 4\nFire power: 75 HP\n",};
    // perks names
    private static String[] perkNamesDefault = {
        "Shield",
        "Mega shield",
        "Skates 40 sec.",
        "Skates 90 sec.",
        "Aid Kit",
        "Mega Aid Kit",
        "Protection Field",
        "Electric Trap",
        "Electric Web",
        "Robot",
        "Mega robot",
        "2 bombs",
        "3 bombs",
        "Teleport",
        "Bumper",
        "Unlimited bombs",};
    /**
     * Sixteen perks in the same order as perkNamesDefault. The English lists are identical, while
     * the Polish pair differs (index 0 is "Wzmocnienie" in polishPerkNames and "Zbroja" in
     * polishPerkNamesAlt). getText binds this one to perkTitles.
     */
    private static String[] perkNamesAlt = {
        "Shield",
        "Mega shield",
        "Skates 40 sec.",
        "Skates 90 sec.",
        "Aid Kit",
        "Mega Aid Kit",
        "Protection Field",
        "Electric Trap",
        "Electric Web",
        "Robot",
        "Mega robot",
        "2 bombs",
        "3 bombs",
        "Teleport",
        "Bumper",
        "Unlimited bombs",};
    /**
     * Sixteen entries in perk order. Teleport (13) and Bumper (14) are empty strings, and every
     * other entry ends with a newline, like the weapon stats.
     */
    private static String[] perkStatsDefault = {
        "Fire power: 40 HP\n",
        "Fire power: 100 HP\n",
        "Run time: 40 seconds\n",
        "Run time: 90 seconds\n",
        "Fire power: 40 HP\n",
        "Fire power: 100 HP\n",
        "Run time: 30 secondsd\n",
        "Run time: 5 seconds\n",
        "Run time: 4 seconds\n",
        "Fire power: 50 HP\n",
        "Fire power: 100 HP\n",
        "Run time: playing time\n",
        "Run time: playing time\n",
        "",
        "",
        "Run time: playing time\n",};

    /**
     * One row per region, in the order of serverCitiesDefault. Rows 0 to 3 hold six empty strings
     * each, and row 4 holds one sentence. Reading column 1 or higher of row 4 throws
     * ArrayIndexOutOfBoundsException. getText binds it to endingTextsByLevel.
     */
    private static String[][] endingTextsDefault = {
        {"", "", "", "", "", ""},
        {"", "", "", "", "", ""},
        {"", "", "", "", "", ""},
        {"", "", "", "", "", ""},
        {"This is the end of your journey. You have to fight your last battle to save the world servers. Prepare for the battle with the most hazardous viruses!"}
    };
    /**
     * Each of the first four rows lists five cities followed by an empty sixth slot, giving six
     * columns like endingTextsDefault's rows. The fifth row holds only "Final", so column 0 is its
     * only valid index. getText binds it to serverCitiesByRegion.
     */
    private static String[][] serverCitiesDefault = {
        {"London", "Paris", "Rome", "Hamburg", "Oslo", ""},
        {"Moscow", "Samara", "Vorkuta", "Novosibirsk", "Norilsk", ""},
        {"Shanghai", "Beijing", "Guangdong", "Tianjin ", "Hubei", ""},
        {"New York", "Los Angeles", "Memphis ", "Houston", "Seattle", ""},
        {"Final"}
    };
    /**
     * Eleven entries in weapon-name order.
     */
    private static String[] weaponDescriptionsDefault = {
        "Regular bombs is your basic weapon. Weapon is idea for clashes with less demanding opponents. For an infinite number of regular bombs during the gameplay buy a unlimited regular bombs..",
        "Regular bomb with range +1 is your basic weapon with a range increased by 1 field.",
        "Regular bomb with range +2 is your basic weapon with a range increased by 2 fields. This weapon is very useful during a fight against more demanding opponents.",
        "Regular bomb with range +3 is your basic weapon with a range increased by 3 fields. This weapon is very useful during a fight against more demanding opponents.",
        "Technologically advanced weapon with an unlimited range and an enormous firepower. It allows you to stand up to the most dangerous opponents.",
        "Bomb with detonator (range +1) is a bomb which explosion is triggered by a detonator, with a range increased by 1 field. This weapon is ideal for laying traps for your enemies.",
        "Bomb with detonator (range +2) is a bomb which explosion is triggered by a detonator, with a range increased by 2 fields. This weapon is ideal for laying traps for your enemies.",
        "Bomb with detonator (range +3) is a bomb which explosion is triggered by a detonator, with a range increased by 3 fields. This weapon is ideal for laying traps for your enemies.",
        "Plasma is a weapon which makes almost all of your opponents trembling with fear. After a detonation, it spills out a plasma, which destroys everething on its way. Remember that this weapon affects you as well.",
        "Guided bomb is a very effective and precise weapon. Using the foresight, indicate the area you want to destroy and then detonate the bomb. The area will be completely damaged and nobody within bomb's range will survive.",
        "Nuke is a extremally dangerous and destructive weapon. Using the foresight, indicate the area, which will be bombarded with a hail of deadly bombs. Nobody in the death area will survive."
    };
    /**
     * Sixteen entries in perk-name order.
     */
    private static String[] perkDescriptionsDefault = {
        "Shield adds extra points to your endurance. It is very useful during a fight against more demanding opponents.",
        "Mega shield adds extra points to your endurance. It is very useful during fight wit more demanding opponents.",
        "Speed (40 sec.) allows you to move very quickly within 40 seconds. They give you a chance to catch your enemies faster or to get out of trouble.",
        "Speed (90 sec.) allows you to move very quickly within 90 seconds. They give you a chance to catch your enemies faster or to get out of trouble.",
        "Aid Kit regenerates your strength.",
        "Mega Aid Kit regenerates your strength",
        "Protection field provides you a complete protection. You don't lose health points and you are resistant to destructive affection of bombs.",
        "Electric trap is a very effective trap that stops your enemies",
        "Electric Web is a very effective trap that stops your enemies.",
        "Robot is your ally. He protects you and attacks your enemies.",
        "Mega Robot is your ally. He protects you and attacks your enemies.",
        "This perk gives you an ability to lay 2 bombs in a row, which makes the firepower of your arsenal significantly stronger.",
        "This perk gives you an ability to lay 3 bombs in a row, which makes the firepower of your arsenal significantly stronger.",
        "Teleport allows you to move to another place of the gamescreen. Thanks to it you can escape into a safer place and reorganize forces.",
        "Bumper is a very useful perk. It allows you to push away a bomb that threatens your life at the moment!",
        "This is a feature which gives you an unlimited access to regular bombs."};

    /**
     * Two-letter country code, package-visible and non-final, so other code can reassign it. The
     * SMS and price tables next to it each have a single row.
     */
    static String countryCode = "PL";

    /**
     * Three empty strings. Being package-visible and non-final, both the reference and its
     * elements can be replaced from outside.
     */
    static String[] blankLabels = new String[]{
        "", "", ""
    };
    /**
     * One row of five numbers, the same shape as smsCodes, so a single [row][column] pair selects
     * one number and one code.
     */
    static String[][] smsNumbers = {
        {"+48000000000", "+48000000000", "+48000000000", "+48000000000", "+48000000000"}
    };   
    
    /**
     * Five codes in one row, read with the same indices as smsNumbers.
     */
    static String[][] smsCodes = {
        {"MICROP1", "MICROP2", "MICROP3", "MICROP4", "MICROP0"}
    };     
    
    /**
     * One row of four price strings, one fewer than the five SMS numbers and codes. Column 4,
     * which is valid in smsNumbers, is out of range here.
     */
    static String[][] priceTexts = {
        {"1,23 zł z VAT", "3,69zł z VAT", "6,15zł z VAT", "6,15zł z VAT"}
    };
    /**
     * Polish counterpart of englishTexts with the same positions. For example, index 9 is
     * "Regulamin" here and "-" in English, and index 0 is "Nowa gra". getText binds only
     * englishTexts, so this table is reached only through code that assigns it elsewhere.
     */
    private static String[] polishTexts = {
// start menu
"Nowa gra",
"Uwolnij serwery od wirusów!",
// tutorial
"#1Cel gry:\n#0Twoim zadaniem jest wyeliminowanie przeciwników w poszczególnych etapach gry.\nPo ukończonej pomyślnie misji udaj się do $10  by przejść do kolejnego etapu.",
"#1Sterowanie\n#0Kursory w lewym dolnym rogu $229  służą do sterowania bohaterem\nPrzycisk $227  służy do podkładania bomb oraz aktywacji dostępnych w grze broni.",
"#1Bronie i Perki\n#0Dotknij palcem ikony $226  aby uzyskać dostęp do posiadanych broni.\nDotknij palcem ikony $228  aby uzyskać dostęp do posiadanych dodatków/perków",
// level menu
"Doładuj",
// pause menu
"Pauza",
"Wybór brońi",
"Perki i dopalacze",
// payment labels
"Regulamin",
"Korzystanie z gry Bombergeddon oznacza akcpetacje regulaminu dostepnego na stronie gamesite-pl.example",
"Podano nieprawidlowy PIN",
"Nie udało się dokonac platnosci, spróbuj jeszcze raz.",
"Przekroczono limit platnosci",
"Podano nieprawidlowy numer lub haslo",
"Nie udało działania nawiazac polaczenia z serwerem",
"Brak srodków na koncie",
"Podaj tekst z obrazka:",
"Platnosc zostanie pobrana z konta SkyCash",
"Podaj numer telefonu:",
"Podaj haslo:",
"Podaj PIN:",
"PIN",
"SkyCash*",
// message labels
"Kliknij tutaj, aby wybrać broń",
"Kliknij tutaj, aby wybrać perka",
"Kliknij tutaj, aby otworzyć klawiaturkę",
"Opis",
"Wczytywanie",
"Aby wybrać broń wciśnij *\nAby wybrać perka wciśnij ##\n W miarę postępu gry, będziesz odkrywał nowe bronie oraz perki. Szczegółowe informacje na temat dostępnego arsenału  znajdziesz w sklepie.",
"Remote hit!",
"Rejestruj",
"Serwery Świata",
"Ukończyłeś darmowy etap gry. Aby kontynuować zarejestruj grę, zyskaj dostęp do kolejnych 23 misji oraz dodatkowy bonusów",
"Wysyłanie",
"Wysyłanie wyniku powiodło się",
"Gratulacje! Przeszedłeś misję.",
"Misja",
"Inwazja Wirusów",
"Rejestracja gry",
"Płatność SMS",
"Płatność Paypal",
"Wysyłanie wyniku",
"Błędny kod",
"Gratuluję! Gra została odblokowana.",
"Twój kod to:",
"Użyj kodu dokonujac platnosci Paypal na stronie gamesite-pl.example. Otrzymasz na Twój e-mail kod zwrotny, który wpisz ponizej:",
"Wpisz kod ponizej:",
"SMS",
"Paypal",
"Aby uzyskać dostęp do wszystkich misji (pierwsze dwie są za darmo) oraz dodatkowy bonus $300 musisz zarejestrować grę dokonując płatności.",
"Wybierz metodę płatności.",
"", 
"Możesz",
"doładować konto na",
"odblokować grę",
"wysyłajac SMS'a, który kosztuje",
"",
"Doładuj konto",
"Zmień kraj",
"Stan Twojego konta został zwiększony. Baw się dobrze!",
"Gra została odblokowana",
// hints
"STEROWANIE",
"ZASADY",
"PRZECIWNICY",
"SKLEP",
"Do poruszania się używaj joysticka lub klawiszy:\nGóra - 2\nDól - 8\nLewo - 4\nPrawo - 6\nPodłożenie bomby - środkowy przycisk joysticka lub 5\n\nInne przyciski:\n* - wybór broni\n## - wybór perków i dopalaczy\nPauza - prawy przycisk nawigacyjny",
"Twoim zadaniem jest zniszczenie wszystkich wirusów na planszy w celu prześcia do kolejnej misji.\nAby pokonać wirusy musisz używać broni oraz perków. Bardziej zaawansowany ekwipunek oraz niszczycielską broń możesz zakupić w sklepie.\nZ każdą misją przeciwnicy będą bardziej wymagający. Na polu gry będziesz mógł znaleźć dodatkowe bonusy, które pomogą Ci stoczyć walkę z wrogiem.\nPamiętaj, że teraz wszystko jest w Twoich rękach!",
"W sklepie możesz dokupić super broń oraz wypasione perki, które pomogą ocalić Świat przed komputerowymi wirusami. Zakupy możesz zrobić w czterech działach: Broń podstawowa, Broń zaawansowana, Ochrona oraz Dodatki.",
"Aby ocalić Świat przed wirusami stoczysz ciężkie boje z wrogami. Groźne wirusy czają się wszędzie i posiadają różne umiejętności. Najłatwiejsze są mini-wirusy, nie posiadają inteligencji i poruszają się chaotycznie. Uważaj na inteligentne wirusy, które podkładają bomby i unikają Twoich bomb. Porządnie przygotuj swój arsenał przed walką z niezwykle groźnym wirusem bossem na końcu gry.",
"Wyruszasz z misją majacą na celu oczyszczenie czterech Serwerów Świata z groźnych i niebezpiecznych wirusów. Tylko Ty możesz uchronić świat przed zagładą!",
    // gameplay
"Cena",
"Przegraleś. Czy chcesz spróbować ponownie?",
"Autozapis",
"Przeszedłeś planszę w ",
"Czas przejścia planszy to: ",
"Bonus za szybkość: ",
"Zapisz grę",
"Wczytaj grę",
"Wyślij wynik",
"Utraciłeś połowę zdrowia!",
"Dodatkowe zdrowie!",
"Nowi wrogowie!",
"Niespodzianka...!",
"Zwycięstwo!",
"Gratulacje!",
"Uratowałeś Świat!",
"Niedostępne",
"Niedostępne",
"Doładuj konto na",
// sklep
"Sklep",
"Twoje konto",
// działy
"Broń podstawowa",
"Broń zaawansowana",
"Ochrona",
"Dodatki",
"sek.",
"min.",
"Wysyłanie wyniku się nie piowiodło...",
"Gratulacje! Pokonałeś wrogów i otworzyłes wrota do następnej misji. Przejdź przez nie.",
"Twój czas:",
"Odblokowałeś:",
"Aby wysłać czas na tablice wyników musisz podac swój nick i email oraz zaakceptowac regulamin.\n\nTablice wyników oraz Regulamin znajdziesz na stronie gamesite-pl.example",
"Akceptuje regulamin",
"Nick:",
"E-mail:",
"Odblokowałeś:",
"Pobierz grę BOMBERGEDDON: http://m.gamesite-pl.example",
"Wiadomość została wysłana pomyślnie!",
"Nie udało się wysłać wiadomości...",
"Wyślij SMS",
"Wyślij",
"Spodobal Ci się Bombergeddon? Wyślij go znajomenu!",
"Wpisz numer znajomego.\nKoszt jak za jednego SMSa.",
"OK",
"Anuluj",
"Menu pauzy",
"Najlepszy czas",
"Najwięcej kasy",
"sekund",
"Graj",							// play
"Skirmish",
"Jeszcze nie grałeś w tą misję",
"Powrót",
"Dalej...", 
"Pixel Forge\nprezentuje",
"Włączyć dzwięk?",
"Tak",
"Nie",
"Rejestracja",
"Wyślij znajomemu",
"Opcje",
"O grze",
"Pomoc",
"Wyjście",
"wł.",
"wył.",
"Muzyka",						// music 
"Wibracje",
"kontynuuj",
"Misja",
// serwery
"SERWER",
"Europa",
"Rosja",
"Chiny",
"USA",	
"Final",
// o grze
"Pixel Forge (c) 2012 Wersja 1.0\nAll Rights Reserved \n\n Produkcja:\nPixel Forge\npixelforge.example",
"",
};
/**
 * Eleven Polish names in the weapon order of weaponNamesDefault. For example, index 10, "Grad
 * bomb", is the entry in the Nuke position.
 */
private static String[] polishWeaponNames = {
// bronie
"Bomba podstawowa",
"Bomba o polu rażenia +1",
"Bomba o polu rażenia +2",
"Bomba o polu rażenia +3",
"Bomba EMP",
"Bomba z detonatorem (rażenie +1)",
"Bomba z detonatorem (rażenie +2)",
"Bomba z detonatorem (rażenie +3)",
"Plazma",
"Bomba naprowadzana",
"Grad bomb"
};
/**
 * Eleven Polish short names, parallel to polishWeaponNames and to the English weaponNamesShort.
 */
private static String[] polishWeaponShort = {     
    // skrocone nazwy broni
"Bomba",
"Bomba +1",
"Bomba +2",
"Bomba +3",
"Bomba EMP",
"Detonacja +1",
"Detonacja +2",
"Detonacja +3",
"Plazma",
"Naprowadzanie",
"Grad bomb"
};
/**
 * Eleven Polish stat texts in weapon order. Unlike the English table, entries 0 to 3 also carry
 * the HP unit, and each entry ends with a newline.
 */
private static String[] polishWeaponStats = {
"Pole działania: 1\nSiła: 20 HP\n",
"Pole działania: 2\nSiła: 30 HP\n",
"Pole działania: 3\nSiła: 40 HP\n",
"Pole działania: 4\nSiła: 50 HP\n",
"Pole działania: nieograniczone\nSiła: 125 HP\n",
"Pole działania: 2\nSiła: 30 HP\n",
"Pole działania: 3\nSiła: 40 HP\n",
"Pole działania: 4\nSiła: 50 HP\n",
"Pole działania: 2\nSiła: 50 HP / sek.\nCzas działania: 5 sekund\n",
"Pole działania: 3\nSiła: 50 HP\n",
"Pole działania: 4\nSiła: 75 HP\n",
};


// nazwy oraz opis perkow
private static String[] polishPerkNames = {
"Wzmocnienie",
"Mega Wzmocnienie",
"Szybkość 40 sek.",
"Szybkość 90 sek.",
"Apteczka",
"Mega Apteczka",
"Pole siłowe",
"Pułapka",
"Siatka",
"Robocik",
"Mega robocik",
"2 bomby",
"3 bomby",
"Teleport",
"Odpychacz",
"Nieskończone bomby"
};
/**
 * Second Polish perk-name list, sixteen entries in the same perk order as polishPerkNames. Its
 * wording differs from the first list, unlike the two identical English lists.
 */
private static String[] polishPerkNamesAlt = {
"Zbroja",
"Mega zbroja",
"Speed 40 sek.",
"Speed 90 sek.",
"Apteczka",
"Mega Apteczka",
"Pole siłowe",
"Elektro - pułapka",
"Elektro - siatka",
"Robocik",
"Mega robocik",
"2 bomby pod rząd",
"3 bomby pod rząd",
"Teleport",
"Odpychacz",
"Nieskończona ilość bomb"
};

/**
 * Sixteen Polish stat lines in perk order. As in perkStatsDefault, positions 13 and 14 are empty
 * strings.
 */
private static String[] polishPerkStats = {
"Siła: 40 HP\n",
"Siła: 100 HP\n",
"Czas działania: 40 sekund\n",
"Czas działania: 90 sekund\n",
"Siła: 40 HP\n",
"Siła: 100 HP\n",
"Czas działania: 30 sekund\n",
"Czas działania: 5 sekund\n",
"Czas działania: 4 sekundy\n",
"Siła: 50 HP\n",
"Siła: 100 HP\n",
"Czas działania: czas rozgrywki\n",
"Czas działania: czas rozgrywki\n",
"",
"",
"Czas działania: czas rozgrywki\n"
};

/**
 * Same shape as endingTextsDefault: four rows of six empty strings, then a one-entry row with the
 * final-region sentence.
 */
private static String[][] polishEndingTexts = {

{"","","","","",""},
{"","","","","",""},
{"","","","","",""},
{"","","","","",""},
{"To już kres Twojej wedrówki. Musisz stoczyć ostatni bój aby uratować Serwery Świata. Przygotuj się na walkę z najgroźniejszymi wirusami!"}
};


/**
 * Same shape as serverCitiesDefault: four rows of five cities plus an empty sixth slot, then the
 * one-entry row "Finał".
 */
private static String[][] polishServerCities = {
// serwery gry
{"Londyn", "Paryż", "Rzym", "Hamburg", "Oslo", ""},
{"Moskwa", "Samara", "Vorkuta", "Novosibirsk", "Norilsk", ""},
{"Szanghaj", "Pekin", "Guangdong", "Tianjin", "Hubei", ""},
{"Nowy Jork", "Los Angeles", "Memfis", "Houston", "Seattle", ""}, 
{"Finał"}
};

/**
 * Thirteen slots, with empty strings at 8 and 10, against the eleven of weaponDescriptionsDefault.
 */
private static String[] polishWeaponDescriptions =  {
"Podstawowa broń bohatera. Broń świetnie się nadaje do niszczenia przeszkód i starć z mniej wymagającymi przeciwnikami.",
"Podstawowa broń o zwiększonym polu rażenia o 1 pole.",
"Podstawowa broń o zwiększonym polu rażenia o 2 pola. Bomba jest bardzo przydatna w walce z bardziej zaawansowanym przeciwnikiem.",
"Podstawowa broń o zwiększonym polu rażenia o 3 pola. Bomba jest bardzo przydatna w walce z bardziej zaawansowanym przeciwnikiem.",
"Bardzo zaawansowana technologicznie bomba. Ma nieograniczone pole rażenia oraz olbrzymią siłę niszczenia. Dzięki niej stawisz czoła najgroźniejszym przeciwnikom.",
"Bomba wybuchająca po uruchomieniu detonatora. Posiada powiększone pole rażenia o 1 pole. Broń świetnie nadaje się do stawiania zasadzek.",
"Bomba wybuchająca po uruchomieniu detonatora. Posiada powiększone pole rażenia o 2 pola. Broń świetnie nadaje się do stawiania zasadzek.",
"Bomba wybuchająca po uruchomieniu detonatora. Posiada powiększone pole rażenia o 3 pola. Broń świetnie nadaje się do stawiania zasadzek.",
"",
"Plazma to niezwykle smiercionośna broń. Pamietaj, ze ta broń jest również groźna dla Ciebie.",
"",
"Bardzo niebezpieczna i niszczycielska broń. Zaznacz celownikiem strefę śmierci, na którą zostanie zrzucony grad śmiercionośnych bomb. Ktokolwiek znajduje się w stefie smierci, nie wyjdzie żywy z opresji.",
"Bomba naprowadzana celownikiem to bardzo skuteczna i precyzyjna broń. Zaznacz celownikiem miejsce, które chcesz zniszczyć i odpal bombę. Miejsce zostanie doszczętnie zniszczone oraz uśmierci każdego, kto znajdzie się w zasięgu rażenia bomby."
};

// perky polish
private static String[] polishPerkDescriptions = {
"Wzmocnienie zwiększy Twoją wytrzymałość o dodatkowe punkty co jest bardzo przydatne w walce z bardziej wymagającymi wirusami.",
"Wzmocnienie zwiększy Twoją wytrzymałość o dodatkowe punkty co jest bardzo przydatne w walce z bardziej wymagającymi wirusami.",
"Speed pozwala przemieszczać się bardzo szybko. Dzięki nim szybciej dopadniesz wroga albo uciekniesz z opresji.",
"Speed pozwala przemieszczać się bardzo szybko. Dzięki nim szybciej dopadniesz wroga albo uciekniesz z opresji.",
"Apteczka zregeneruje Twoje siły.",
"Apteczka zregeneruje Twoje siły.",
"Pole siłowe zapewni Ci calkowitą ochronę. Dzięki niemu nie będziesz tracił punktów zdrowia oraz będziesz odporny na niszczycielskie działanie bomb.",
"",
"Pułapka to bardzo skuteczna broń zatrzymująca wrogie wirusy.",
"Siatka to bardzo skuteczna broń zatrzymująca wrogie wirusy.",
"Robocik to Twój sprzymierzeniec. Bedzie Cię chronić i atakować Twoich wrogów.",
"Robocik to Twój sprzymierzeniec. Bedzie Cię chronić i atakować Twoich wrogów.",
"Dzięki tej umiejetności będziesz mógł ustawić 2 bomby pod rząd co znacznie zwiększy siłę rażenia Twojego aresenału.",
"Dzięki tej umiejetności będziesz mógł ustawić 3 bomby pod rząd co znacznie zwiększy siłę rażenia Twojego aresenału.",
"Teleport pozwoli Ci przemieścic się w inną cześć pola gry. Dzięki niemu bedziesz mógł czmychnąć w bezpieczne miejsce i przegrupować siły.",
"",
"Opdychacz jest bardzo przydatny. Dzięki niemu będziesz mógł odepchnąć bombę, która właśnie zagraża Twojemu życiu!",
"Nieskończona ilość bomb to właściwość, dzięki której zyskasz nieograniczoną ilość bomb podstawowych"
};

/**
 * Five price strings, matched by position with the five values in comboPoints1Pl.
 */
private static String[] priceTexts1 = {"0,92 zł z VAT", "1,85zł z VAT", "2,77zł z VAT", "4,61zł z VAT", "4,61zł z VAT"};
/**
 * Five values stored as strings, not ints, so arithmetic on them needs Integer.parseInt first.
 * Position 0 here pairs with position 0 of priceTexts1.
 */
private static String[] comboPoints1Pl = {"9200", "18500","27700", "46100", "46100"};

/**
 * Three labels paired by index with comboPoints: 0, "Double hit!", goes with 30, 1, "Triple hit!",
 * with 100, and 2, "Multi hit!", with 200.
 */
static String[] comboHitTexts = {
"Double hit!",
"Triple hit!",
"Multi hit!"
};
/**
 * final fixes only the array reference, so its three elements can still be overwritten. Its length
 * must stay equal to comboHitTexts for the index pairing to hold.
 */
public static final int[] comboPoints = {
30, 100, 200
}; 	

    /**
     * False until the first getText call completes its binding block. Nothing in this class sets
     * it back, so the binding runs once per class load.
     */
    private static boolean localeLoaded = false;

    // On first use, binds the English text tables and returns the requested label.
    public static final String getText(final int index)
    {
		// Only the first call enters this block, and later calls go straight to the lookup.
		if( !localeLoaded ) {
		    // Points at englishTexts itself rather than a copy, so later changes to that array's
		    // elements show through getText.
		    currentTexts = englishTexts;
			weaponShortTitles = weaponNamesShort;
			perkLabels = perkNamesDefault;
			weaponDescriptions = weaponDescriptionsDefault;
			weaponTitles = weaponNamesDefault;
			weaponStats = weaponStatsDefault;
			perkDescriptions = perkDescriptionsDefault;
			// perkTitles gets perkNamesAlt while perkLabels above gets perkNamesDefault, so the
			// two perk-name fields are bound to separate arrays.
			perkTitles = perkNamesAlt;
			perkStats = perkStatsDefault;
			serverCitiesByRegion = serverCitiesDefault;
			endingTextsByLevel = endingTextsDefault;
			// Set only after every field above is assigned, so later calls skip the block with all
			// tables already in place.
			localeLoaded = true;
		}
        // index must be from 0 to currentTexts.length - 1, and a negative or larger value throws
        // ArrayIndexOutOfBoundsException. For example, getText(0) returns "New game" and
        // getText(6) returns "Pause".
        return currentTexts[ index ];
    }

}
