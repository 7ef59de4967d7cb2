// The topics of the word lists: label, picture and sound names, search group, and the topic name per language.
package app.quiz;

/** Title is the label and the picture base name (images/vocab/<title>.png); subtitle is the sound base name (audio/<subtitle>.mp3). */
public enum LocalizedTopic {
    /**
     * The arguments are the title, the sound base name, the search group, and the English, French
     * and Spanish names. For DaysOfWeek below, the picture is images/vocab/Days of the Week.png,
     * spaces included, and the sound is audio/topic_days_of_the_week.mp3.
     */
    Alphabet("Alphabet", "topic_alphabet", "basics", "Alphabet", "Alphabet", "Alfabeto"),
    Numbers("Numbers", "topic_numbers", "basics", "Numbers", "Nombres", "Números"),
    Shapes("Shapes", "topic_shapes", "basics", "Shapes", "Formes", "Formas"),
    Colors("Colors", "topic_colors", "basics", "Colors", "Couleurs", "Colores"),
    /**
     * AppDatabase.getProgress looks topics up by the constant's name, trimmed and lowercased
     * ("daysofweek"), not by the title "Days of the Week", so renaming a constant changes the key
     * it looks up.
     */
    DaysOfWeek("Days of the Week", "topic_days_of_the_week", "basics", "Days of the Week", "Jours de la semaine", "Días de la semana"),
    Months("Months", "topic_months", "basics", "Months", "Mois", "Meses"),
    BodyParts("Body Parts", "topic_body_parts", "people", "Body Parts", "Parties du corps", "Partes del cuerpo"),
    Family("Family", "topic_family", "people", "Family", "Famille", "Familia"),
    Animals("Animals", "topic_animals", "nature", "Animals", "Animaux", "Animales"),
    Insects("Insects", "topic_insects", "nature", "Insects", "Insectes", "Insectos"),
    Emotions("Emotions", "topic_emotions", "people", "Emotions", "Émotions", "Emociones"),
    /**
     * The French and English names can be the same, as here with "Fruits"; getSummary then shows
     * the same text as the title.
     */
    Fruits("Fruits", "topic_fruits", "food", "Fruits", "Fruits", "Frutas"),
    Food("Food", "topic_food", "food", "Food", "Nourriture", "Comida"),
    Drinks("Drinks", "topic_drinks", "food", "Drinks", "Boissons", "Bebidas"),
    Vegetables("Vegetables", "topic_vegetables", "food", "Vegetables", "Légumes", "Verduras"),
    Nature("Nature", "topic_nature", "nature", "Nature", "Nature", "Naturaleza"),
    Flowers("Flowers", "topic_flowers", "nature", "Flowers", "Fleurs", "Flores"),
    Transport("Transport", "topic_transport", "places", "Transport", "Transports", "Transporte"),
    Technology("Technology", "topic_technology", "things", "Technology", "Technologie", "Tecnología"),
    ClothesAndAccessories("Clothes and Accessories", "topic_clothes_and_accessories", "things", "Clothes and Accessories", "Vêtements et accessoires", "Ropa y accesorios"),
    Sport("Sport", "topic_sport", "things", "Sport", "Sport", "Deporte"),
    Appliances("Appliances", "topic_appliances", "home", "Appliances", "Électroménager", "Electrodomésticos"),
    Bathroom("Bathroom", "topic_bathroom", "home", "Bathroom", "Salle de bain", "Baño"),
    LivingRoom("Living Room", "topic_living_room", "home", "Living Room", "Salon", "Sala de estar"),
    Verbs("Verbs", "topic_verbs", "school", "Verbs", "Verbes", "Verbos"),
    Occupations("Occupations", "topic_occupations", "people", "Occupations", "Métiers", "Profesiones"),
    School("School", "topic_school", "school", "School", "École", "Escuela"),
    Graduation("Graduation", "topic_graduation", "holidays", "Graduation", "Remise des diplômes", "Graduación"),
    Places("Places", "topic_places", "places", "Places", "Lieux", "Lugares"),
    Kitchen("Kitchen", "topic_kitchen", "home", "Kitchen", "Cuisine", "Cocina"),
    Weather("Weather", "topic_weather", "nature", "Weather", "Météo", "Tiempo"),
    Flags("Flags", "topic_flags", "places", "Flags", "Drapeaux", "Banderas"),
    Health("Health", "topic_health", "people", "Health", "Santé", "Salud"),
    Medicine("Medicine", "topic_medicine", "people", "Medicine", "Médicaments", "Medicina"),
    Christmas("Christmas", "topic_christmas", "holidays", "Christmas", "Noël", "Navidad"),
    Easter("Easter", "topic_easter", "holidays", "Easter", "Pâques", "Pascua"),
    /**
     * All three names are "Halloween", so every language accessor returns the same string for this
     * topic.
     */
    Halloween("Halloween", "topic_halloween", "holidays", "Halloween", "Halloween", "Halloween"),
    MusicalInstruments("Musical Instruments", "topic_musical_instruments", "things", "Musical Instruments", "Instruments de musique", "Instrumentos musicales"),
    /**
     * The constant name and the title differ here: the progress key is "childrenbedroom", while
     * the title and the sound name use "kids bedroom".
     */
    ChildrenBedroom("Kids Bedroom", "topic_kids_bedroom", "home", "Kids Bedroom", "Chambre d'enfant", "Dormitorio infantil"),
    CleaningSupplies("Cleaning Supplies", "topic_cleaning_supplies", "home", "Cleaning Supplies", "Produits ménagers", "Productos de limpieza"),
    Containers("Containers", "topic_containers", "home", "Containers", "Récipients", "Recipientes"),
    SpecialEvents("Special Events", "topic_special_events", "holidays", "Special Events", "Événements spéciaux", "Eventos especiales"),
    Stationery("Stationery", "topic_stationery", "school", "Stationery", "Papeterie", "Papelería"),
    Tools("Tools", "topic_tools", "things", "Tools", "Outils", "Herramientas"),
    /**
     * The constant is singular but the title and sound name are plural, so the picture is looked
     * up as Landforms.png while the progress key is "landform".
     */
    Landform("Landforms", "topic_landforms", "nature", "Landforms", "Formes du relief", "Formas del relieve"),
    Camping("Camping", "topic_camping", "holidays", "Camping", "Camping", "Acampada"),
    Winter("Winter", "topic_winter", "nature", "Winter", "Hiver", "Invierno"),
    Plants("Plants", "topic_plants", "nature", "Plants", "Plantes", "Plantas"),
    SeaAnimals("Sea Animals", "topic_sea_animals", "nature", "Sea Animals", "Animaux marins", "Animales marinos"),
    Toys("Toys", "topic_toys", "things", "Toys", "Jouets", "Juguetes"),
    Shops("Shops", "topic_shops", "places", "Shops", "Magasins", "Tiendas"),
    AmusementPark("Amusement Park", "topic_amusement_park", "holidays", "Amusement Park", "Parc d'attractions", "Parque de atracciones"),
    HealthyBreakfast("Healthy Breakfast", "topic_healthy_breakfast", "food", "Healthy Breakfast", "Petit-déjeuner sain", "Desayuno saludable"),
    SummerTime("Summer Time", "topic_summer_time", "holidays", "Summer Time", "Été", "Verano"),
    /**
     * The progress key is "partsofhorse", while the title adds "of a" and the sound name follows
     * the title.
     */
    PartsOfHorse("Parts of a Horse", "topic_parts_of_a_horse", "nature", "Parts of a Horse", "Parties du cheval", "Partes del caballo"),
    Landmarks("Landmarks", "topic_landmarks", "places", "Landmarks", "Monuments", "Monumentos"),
    DailyRoutines("Daily Routines", "topic_daily_routines", "people", "Daily Routines", "Routine quotidienne", "Rutina diaria"),
    AncientEgypt("Ancient Egypt", "topic_ancient_egypt", "places", "Ancient Egypt", "Égypte ancienne", "Antiguo Egipto"),
    AncientGreece("Ancient Greece", "topic_ancient_greece", "places", "Ancient Greece", "Grèce antique", "Antigua Grecia"),
    SolarSystem("Solar System", "topic_solar_system", "nature", "Solar System", "Système solaire", "Sistema solar"),
    FairyTales("Fairy Tales", "topic_fairy_tales", "things", "Fairy Tales", "Contes de fées", "Cuentos de hadas"),
    PrepositionsOfPlace("Prepositions of Place", "topic_prepositions_of_place", "school", "Prepositions of Place", "Prépositions de lieu", "Preposiciones de lugar");

    /**
     * These three are private and reached only through the getters below; title serves both as the
     * label and as the picture name.
     */
    private final String title, subtitle, category;
    /**
     * Only these three names come from the constructor arguments; every other language field
     * copies en.
     */
    public final String en, fr, es;
    /** Languages without a topic name of their own show the English one. */
    public final String cns, cnt, pt, ar, it, hin, ro, ko, vi, ja, th, de, ms, tr, id, ru, he, uk, nl, po, hu, bn, sv, gr, da, cs, nb, fi;

    LocalizedTopic(String title, String subtitle, String category, String en, String fr, String es) {
        this.title = title; this.subtitle = subtitle; this.category = category;
        this.en = en; this.fr = fr; this.es = es;
        // The chained assignment sets all 28 other language fields to the English name, so
        // Colors.de and Colors.ja are both "Colors".
        cns = cnt = pt = ar = it = hin = ro = ko = vi = ja = th = de = ms = tr = id = ru = he = uk = nl = po = hu = bn = sv = gr = da = cs = nb = fi = en;
    }

    public String getTitle() { return title; }
    public String getSubtitle() { return subtitle; }
    /** The caption under the topic picture: the topic name in French, the language being learnt. */
    public String getSummary() { return fr; }
    /**
     * Returns the search group, one of nine values in the list above: basics, people, nature,
     * food, places, things, home, school or holidays.
     */
    public String getCategory() { return category; }
    /**
     * title, displayName, getDisplayName and localizedName all return the English title, whatever
     * the app language: Kitchen gives "Kitchen" from each of them.
     */
    public String title() { return title; }
    public String displayName() { return title; }
    public String getDisplayName() { return title; }
    public String localizedName() { return title; }
    /**
     * For every constant listed, en equals the title, so english() and getTitle() give the same
     * text.
     */
    public String english() { return en; }
    /**
     * french() returns the same field that getSummary shows under the picture, such as "Mois" for
     * Months.
     */
    public String french() { return fr; }
    public String spanish() { return es; }
    /**
     * From here on, every accessor except french and spanish returns a field copied from en, so
     * arabic() for Food is "Food".
     */
    public String arabic() { return ar; }
    public String bengali() { return bn; }
    public String czech() { return cs; }
    public String danish() { return da; }
    public String german() { return de; }
    public String finnish() { return fi; }
    public String greek() { return gr; }
    public String hebrew() { return he; }
    /**
     * The field is named hin, while VocabEntry keys Hindi translations by "hi"; the two classes
     * use different names for the same language.
     */
    public String hindi() { return hin; }
    public String hungarian() { return hu; }
    public String indonesian() { return id; }
    public String italian() { return it; }
    public String japanese() { return ja; }
    public String korean() { return ko; }
    public String malay() { return ms; }
    public String norwegian() { return nb; }
    public String dutch() { return nl; }
    public String polish() { return po; }
    public String portuguese() { return pt; }
    public String romanian() { return ro; }
    public String russian() { return ru; }
    public String swedish() { return sv; }
    public String thai() { return th; }
    public String turkish() { return tr; }
    public String ukrainian() { return uk; }
    public String vietnamese() { return vi; }
    /**
     * Chinese is kept in two fields, cns and cnt, both holding the English name.
     */
    public String simplifiedChinese() { return cns; }
    public String traditionalChinese() { return cnt; }
}
