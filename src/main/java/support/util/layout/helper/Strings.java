package support.util.layout.helper;

/**
 * Расчёт места, которое занимают дочерние представления в макете.
 */
public final class Strings {

    private Strings() {
    }

    /**
     * Добавляет к уже занятому месту высоту представления с его внешними отступами.
     */
    public static int addLayoutSpace(int topMargin, int bottomMargin, int height, int reserved) {
        return reserved + height + topMargin + bottomMargin;
    }
}
