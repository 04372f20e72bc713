/*
 * Public static integer tables with no behaviour of their own; each array is filled once when the
 * class loads. Most hold eight entries in an arithmetic run, mappedCodes holds sixty-four, and the
 * points tables hold four or twelve.
 */
package app.config;

public class LookupTables {

    /**
     * Each rangeStartN array lists eight consecutive values starting at N, e.g. rangeStart13 runs
     * 13 to 20.
     */
    public static int[] rangeStart13 = {13, 14, 15, 16, 17, 18, 19, 20};
    public static int[] rangeStart27 = {27, 28, 29, 30, 31, 32, 33, 34};
    public static int[] rangeStart3 = {3, 4, 5, 6, 7, 8, 9, 10};
    public static int[] rangeStart74 = {74, 75, 76, 77, 78, 79, 80, 81};
    /**
     * stepIds147 through stepIds139 each start at their named value and rise by 136 per entry,
     * e.g. 147, 283, 419.
     */
    public static int[] stepIds147 = {147, 283, 419, 555, 691, 827, 963, 1099};
    public static int[] stepIds148 = {148, 284, 420, 556, 692, 828, 964, 1100};
    public static int[] stepIds149 = {149, 285, 421, 557, 693, 829, 965, 1101};
    public static int[] stepIds150 = {150, 286, 422, 558, 694, 830, 966, 1102};
    public static int[] stepIds144 = {144, 280, 416, 552, 688, 824, 960, 1096};
    public static int[] stepIds143 = {143, 279, 415, 551, 687, 823, 959, 1095};
    public static int[] stepIds140 = {140, 276, 412, 548, 684, 820, 956, 1092};
    public static int[] stepIds139 = {139, 275, 411, 547, 683, 819, 955, 1091};
    /**
     * stepIds87, stepIds85 and stepIds86 rise by 7 per entry instead.
     */
    public static int[] stepIds87 = {87, 94, 101, 108, 115, 122, 129, 136};
    public static int[] stepIds85 = {85, 92, 99, 106, 113, 120, 127, 134};
    public static int[] stepIds86 = {86, 93, 100, 107, 114, 121, 128, 135};
    /**
     * Eight rows of eight; each row is the row above plus 8, and within a row four consecutive
     * values are followed by two consecutive pairs.
     */
    public static int[] mappedCodes = {1227, 1228, 1229, 1230,1361, 1362, 1425, 1426,
            1235, 1236, 1237, 1238, 1369, 1370, 1433, 1434,
            1243, 1244, 1245, 1246, 1377, 1378, 1441, 1442,
            1251, 1252, 1253, 1254, 1385, 1386, 1449, 1450,
            1259, 1260, 1261, 1262, 1393, 1394, 1457, 1458,
            1267, 1268, 1269, 1270, 1401, 1402, 1465, 1466,
            1275, 1276, 1277, 1278, 1409, 1410, 1473, 1474,
            1283, 1284, 1285, 1286, 1417, 1418, 1481, 1482};
    public static int[] rangeStart66 ={66, 67, 68, 69, 70, 71, 72, 73};
    public static int[] rangeStart51 = {51, 52, 53, 54, 55, 56, 57, 58};

    /**
     * pointsA to pointsC start four apart (1575, 1579, 1583) and each rises by 40; pointsD to
     * pointsF are the same tables minus one.
     */
    public static final int[] pointsA = {1575, 1615, 1655, 1695};
    public static final int[] pointsB = {1579, 1619, 1659, 1699};
    public static final int[] pointsC = {1583, 1623, 1663, 1703};

    public static final int[] pointsD = {1574, 1614, 1654, 1694};
    public static final int[] pointsE = {1578, 1618, 1658, 1698};
    public static final int[] pointsF = {1582, 1622, 1662, 1702};

    /**
     * pointsA, pointsB and pointsC in turn, with each value plus one.
     */
    public static final int[] pointsAll = {1576, 1616, 1656, 1696,
            1580, 1620, 1660, 1700,
            1584, 1624, 1664, 1704};


}
