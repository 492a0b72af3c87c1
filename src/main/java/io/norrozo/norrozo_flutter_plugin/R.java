package io.norrozo.norrozo_flutter_plugin;

public final class R {

    public static final class anim {
    }

    public static final class animator {
    }

    public static final class array {
    }

    public static final class attr {
    }

    public static final class bool {
    }

    public static final class color {
    }

    public static final class dimen {
    }

    public static final class drawable {
    }

    public static final class id {
    }

    public static final class integer {
    }

    public static final class interpolator {
    }

    public static final class layout {
    }

    public static final class menu {
    }

    public static final class plurals {
    }

    public static final class raw {
    }

    public static final class string {
    }

    public static final class style {
    }

    public static final class xml {
    }

    public static final class styleable {
        public static final int[] attrIdsSmallA;
        public static final int[] attrIdsSmallB;
        public static final int[] attrIdsSmallC;
        public static final int[] attrIdsSmallD;
        public static final int[] attrIdsSmallE;
        public static final int[] attrIdsSmallF;
        public static final int[] attrIdsSmallG;
        public static final int[] attrIdsSmallH;
        public static final int[] attrIdsSmallI;
        public static final int[] attrIdsSmallJ;
        public static final int[] attrIdsSmallK;
        public static final int[] attrIdsSmallL;
        public static final int[] attrIdsSmallM;
        public static final int[] attrIdsSmallN;
        public static final int[] attrIdsSmallO;
        public static final int[] attrIdsSmallP;
        public static final int[] attrIdsSmallQ;
        public static final int[] attrIdsSmallR;
        public static final int[] attrIdsSmallS;
        public static final int[] attrIdsSmallT;
        public static final int[] attrIdsSmallU;
        public static final int[] attrIdsSmallV;
        public static final int[] attrIdsSmallW;
        public static final int[] attrIdsSmallX;
        public static final int[] attrIdsSmallY;
        public static final int[] attrIdsSmallZ;
        public static final int[] attrIdsLargeA;
        public static final int[] attrIdsLargeB;
        public static final int[] attrIdsLargeC;
        public static final int[] attrIdsLargeD;
        public static final int[] attrIdsLargeE;
        public static final int[] attrIdsLargeF;
        public static final int[] attrIdsLargeG;
        public static final int[] attrIdsLargeH;
        public static final int[] attrIdsLargeI;
        public static final int[] attrIdsLargeJ;
        public static final int[] attrIdsLargeK;
        public static final int[] attrIdsLargeL;
        public static final int[] attrIdsLargeM;
        public static final int[] attrIdsLargeN;
        public static final int[] attrIdsLargeO;
        public static final int[] attrIdsLargeP;
        public static final int[] attrIdsLargeQ;
        public static final int[] attrIdsLargeR;
        public static final int[] attrIdsLargeS;
        public static final int[] attrIdsLargeT;
        public static final int[] attrIdsLargeU;
        public static final int[] attrIdsLargeV;
        public static final int[] attrIdsLargeW;
        public static final int[] attrIdsLargeX;
        public static final int[] attrIdsLargeY;
        public static final int[] attrIdsLargeZ;
        public static final int[] attrIdsSmallA0;
        public static final int[] attrIdsSmallB0;
        public static final int[] attrIdsSmallC0;
        public static final int[] attrIdsSmallD0;
        public static final int[] attrIdsSmallE0;
        public static final int[] attrIdsSmallF0;
        public static final int[] attrIdsSmallG0;
        public static final int[] attrIdsSmallH0;
        public static final int[] attrIdsSmallI0;
        public static final int[] attrIdsSmallJ0;
        public static final int[] attrIdsSmallK0;
        public static final int[] attrIdsSmallL0;
        public static final int[] attrIdsSmallM0;
        public static final int[] attrIdsSmallN0;
        public static final int[] attrIdsSmallO0;
        public static final int[] attrIdsSmallP0;
        public static final int[] attrIdsSmallQ0;
        public static final int[] attrIdsSmallR0;
        public static final int[] attrIdsSmallS0;
        public static final int[] attrIdsSmallT0;
        public static final int[] attrIdsSmallU0;
        public static final int[] attrIdsSmallV0;
        public static final int[] attrIdsSmallW0;
        public static final int[] attrIdsSmallX0;
        public static final int[] attrIdsSmallY0;
        public static final int[] attrIdsSmallZ0;
        public static final int[] attrIdsLargeA0;
        public static final int[] attrIdsLargeB0;
        public static final int[] attrIdsLargeC0;
        public static final int[] attrIdsLargeD0;
        public static final int[] attrIdsLargeE0;
        public static final int[] attrIdsLargeF0;
        public static final int[] attrIdsLargeG0;
        public static final int[] attrIdsLargeH0;
        public static final int[] attrIdsLargeI0;
        public static final int[] attrIdsLargeJ0;
        public static final int[] attrIdsLargeK0;
        public static final int[] attrIdsLargeL0;
        public static final int[] attrIdsLargeM0;
        public static final int[] attrIdsLargeN0;
        public static final int[] attrIdsLargeO0;
        public static final int[] attrIdsLargeP0;
        public static final int[] attrIdsLargeQ0;
        public static final int[] attrIdsLargeR0;
        public static final int[] attrIdsLargeS0;
        public static final int[] attrIdsLargeT0;
        public static final int[] attrIdsLargeU0;
        public static final int[] attrIdsLargeV0;
        public static final int[] attrIdsLargeW0;
        public static final int[] attrIdsLargeX0;
        public static final int[] attrIdsLargeY0;
        public static final int[] attrIdsLargeZ0;
        public static final int[] attrIdsSmallA1;
        public static final int[] attrIdsSmallB1;
        public static final int[] attrIdsSmallC1;
        public static final int[] attrIdsSmallD1;
        public static final int[] attrIdsSmallE1;
        public static final int[] attrIdsSmallF1;
        public static final int[] attrIdsSmallG1;
        public static final int[] attrIdsSmallH1;
        public static final int[] attrIdsSmallI1;
        public static final int[] attrIdsSmallJ1;
        public static final int[] attrIdsSmallK1;
        public static final int[] attrIdsSmallL1;
        public static final int[] attrIdsSmallM1;
        public static final int[] attrIdsSmallN1;
        public static final int[] attrIdsSmallO1;
        public static final int[] attrIdsSmallP1;
        public static final int[] attrIdsSmallQ1;
        public static final int[] attrIdsSmallR1;
        public static final int[] attrIdsSmallS1;
        public static final int[] attrIdsSmallT1;
        public static final int[] attrIdsSmallU1;
        public static final int[] attrIdsSmallV1;
        public static final int[] attrIdsSmallW1;
        public static final int[] attrIdsSmallX1;
        public static final int[] attrIdsSmallY1;
        public static final int[] attrIdsSmallZ1;
        public static final int[] attrIdsLargeA1;
        public static final int[] attrIdsLargeB1;
        public static final int[] attrIdsLargeC1;
        public static final int[] attrIdsLargeD1;
        public static final int[] attrIdsLargeE1;
        public static final int[] attrIdsLargeF1;
        public static final int[] attrIdsLargeG1;
        public static final int[] attrIdsLargeH1;
        public static final int[] attrIdsLargeI1;
        public static final int[] attrIdsLargeJ1;
        public static final int[] attrIdsLargeK1;
        public static final int[] attrIdsLargeL1;
        public static final int[] attrIdsLargeM1;
        public static final int[] attrIdsLargeN1;

        static {
            int[] attrIdsSmallAValues = {2130968650, 2130968657, 2130968658, 2130968824, 2130968825, 2130968826, 2130968827, 2130968828, 2130968829, 2130968869, 2130968886, 2130968887, 2130968914, 2130969003, 2130969010, 2130969018, 2130969019, 2130969022, 2130969035, 2130969053, 2130969180, 2130969251, 2130969299, 2130969307, 2130969308, 2130969675, 2130969678, 2130969771, 2130969781};
            attrIdsSmallA = attrIdsSmallAValues;
            int[] attrIdsSmallBValues = {16842931};
            attrIdsSmallB = attrIdsSmallBValues;
            int[] attrIdsSmallCValues = {16843071};
            attrIdsSmallC = attrIdsSmallCValues;
            int[] attrIdsSmallDValues = new int[0];
            attrIdsSmallD = attrIdsSmallDValues;
            int[] attrIdsSmallEValues = {2130968650, 2130968657, 2130968784, 2130969003, 2130969678, 2130969781};
            attrIdsSmallE = attrIdsSmallEValues;
            int[] attrIdsSmallFValues = {2130968934, 2130969041};
            attrIdsSmallF = attrIdsSmallFValues;
            int[] attrIdsSmallGValues = {2130968612, 2130968614};
            attrIdsSmallG = attrIdsSmallGValues;
            int[] attrIdsSmallHValues = {2130968631};
            attrIdsSmallH = attrIdsSmallHValues;
            int[] attrIdsSmallIValues = {16842994, 2130968707, 2130968708, 2130969168, 2130969169, 2130969247, 2130969370, 2130969382};
            attrIdsSmallI = attrIdsSmallIValues;
            int[] attrIdsSmallJValues = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
            attrIdsSmallJ = attrIdsSmallJValues;
            int[] attrIdsSmallKValues = {16842960, 16843161};
            attrIdsSmallK = attrIdsSmallKValues;
            int[] attrIdsSmallLValues = {16843161, 16843849, 16843850, 16843851};
            attrIdsSmallL = attrIdsSmallLValues;
            int[] attrIdsSmallMValues = {16842964, 16843919, 16844096, 2130968914, 2130968935, 2130969158, 2130969159, 2130969669};
            attrIdsSmallM = attrIdsSmallMValues;
            int[] attrIdsSmallNValues = {2130969663, 2130969664, 2130969666, 2130969667};
            attrIdsSmallN = attrIdsSmallNValues;
            int[] attrIdsSmallOValues = {2130969155, 2130969156};
            attrIdsSmallO = attrIdsSmallOValues;
            int[] attrIdsSmallPValues = {16843033, 2130969654, 2130969769, 2130969770};
            attrIdsSmallP = attrIdsSmallPValues;
            int[] attrIdsSmallQValues = {16843074, 2130969764, 2130969765, 2130969766};
            attrIdsSmallQ = attrIdsSmallQValues;
            int[] attrIdsSmallRValues = {16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
            attrIdsSmallR = attrIdsSmallRValues;
            int[] attrIdsSmallSValues = {16842804, 2130968643, 2130968644, 2130968645, 2130968646, 2130968647, 2130968898, 2130968899, 2130968900, 2130968901, 2130968903, 2130968904, 2130968905, 2130968906, 2130968917, 2130968960, 2130968984, 2130968993, 2130969078, 2130969161, 2130969720, 2130969748};
            attrIdsSmallS = attrIdsSmallSValues;
            int[] attrIdsSmallTValues = {16842839, 16842926, 2130968576, 2130968577, 2130968578, 2130968579, 2130968580, 2130968581, 2130968582, 2130968583, 2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968590, 2130968591, 2130968592, 2130968593, 2130968594, 2130968595, 2130968596, 2130968597, 2130968598, 2130968599, 2130968600, 2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968607, 2130968608, 2130968613, 2130968620, 2130968621, 2130968622, 2130968623, 2130968642, 2130968682, 2130968700, 2130968701, 2130968702, 2130968703, 2130968704, 2130968710, 2130968711, 2130968733, 2130968742, 2130968792, 2130968793, 2130968794, 2130968795, 2130968796, 2130968797, 2130968798, 2130968805, 2130968806, 2130968813, 2130968839, 2130968883, 2130968884, 2130968885, 2130968891, 2130968893, 2130968908, 2130968909, 2130968911, 2130968912, 2130968913, 2130969018, 2130969033, 2130969164, 2130969165, 2130969166, 2130969167, 2130969170, 2130969171, 2130969172, 2130969173, 2130969174, 2130969175, 2130969176, 2130969177, 2130969178, 2130969273, 2130969274, 2130969275, 2130969298, 2130969300, 2130969312, 2130969314, 2130969315, 2130969316, 2130969346, 2130969349, 2130969350, 2130969351, 2130969647, 2130969648, 2130969687, 2130969731, 2130969733, 2130969734, 2130969735, 2130969737, 2130969738, 2130969739, 2130969740, 2130969743, 2130969744, 2130969783, 2130969784, 2130969785, 2130969786, 2130969827, 2130969836, 2130969837, 2130969838, 2130969839, 2130969840, 2130969841, 2130969842, 2130969843, 2130969844, 2130969845};
            attrIdsSmallT = attrIdsSmallTValues;
            int[] attrIdsSmallUValues = {2130968651, 2130968661, 2130968663, 2130969020, 2130969215, 2130969256, 2130969826};
            attrIdsSmallU = attrIdsSmallUValues;
            int[] attrIdsSmallVValues = {16843065, 2130969008, 2130969036, 2130969228, 2130969360, 2130969362, 2130969794, 2130969797, 2130969799};
            attrIdsSmallV = attrIdsSmallVValues;
            int[] attrIdsSmallWValues = {2130968659, 2130968914, 2130968946, 2130968947, 2130968948, 2130968949, 2130968950, 2130969011, 2130969267, 2130969269, 2130969270};
            attrIdsSmallW = attrIdsSmallWValues;
            int[] attrIdsSmallXValues = {2130968659, 2130968914, 2130969045, 2130969048, 2130969050, 2130969051, 2130969054, 2130969066, 2130969067, 2130969068, 2130969077, 2130969225};
            attrIdsSmallX = attrIdsSmallXValues;
            int[] attrIdsSmallYValues = {16843840, 2130968659, 2130968672, 2130968673, 2130968674, 2130968675, 2130968676, 2130968678, 2130968679, 2130968680, 2130968998, 2130969354, 2130969357};
            attrIdsSmallY = attrIdsSmallYValues;
            int[] attrIdsSmallZValues = {2130968627};
            attrIdsSmallZ = attrIdsSmallZValues;
            int[] attrIdsLargeAValues = {2130969311, 2130969359};
            attrIdsLargeA = attrIdsLargeAValues;
            int[] attrIdsLargeBValues = {16843071, 16843072, 2130968721, 2130968722, 2130968723, 2130968725, 2130968726, 2130968727, 2130968830, 2130968831, 2130968833, 2130968834, 2130968836};
            attrIdsLargeB = attrIdsLargeBValues;
            int[] attrIdsLargeCValues = {16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968736, 2130968737, 2130968740, 2130968741, 2130968743, 2130968744, 2130968745, 2130968747, 2130968748, 2130968749, 2130968750, 2130968751, 2130968752, 2130968753, 2130968758, 2130968759, 2130968760, 2130968762, 2130968777, 2130968778, 2130968779, 2130968780, 2130968781, 2130968782, 2130968783, 2130968926, 2130969009, 2130969023, 2130969027, 2130969325, 2130969354, 2130969357, 2130969367, 2130969745, 2130969749};
            attrIdsLargeC = attrIdsLargeCValues;
            int[] attrIdsLargeDValues = {2130968735, 2130968754, 2130968755, 2130968756, 2130969352, 2130969383, 2130969384};
            attrIdsLargeD = attrIdsLargeDValues;
            int[] attrIdsLargeEValues = {2130968766, 2130968767, 2130968768, 2130968769, 2130968770};
            attrIdsLargeE = attrIdsLargeEValues;
            int[] attrIdsLargeFValues = {2130969037, 2130969039, 2130969040};
            attrIdsLargeF = attrIdsLargeFValues;
            int[] attrIdsLargeGValues = {2130968773, 2130968776};
            attrIdsLargeG = attrIdsLargeGValues;
            int[] attrIdsLargeHValues = {2130968774, 2130969207, 2130969353};
            attrIdsLargeH = attrIdsLargeHValues;
            int[] attrIdsLargeIValues = {2130968788, 2130968789, 2130968837, 2130968937, 2130968938, 2130968939, 2130968940, 2130968941, 2130968942, 2130968943, 2130969220, 2130969336, 2130969338, 2130969670, 2130969771, 2130969772, 2130969782};
            attrIdsLargeI = attrIdsLargeIValues;
            int[] attrIdsLargeJValues = {2130969091, 2130969092};
            attrIdsLargeJ = attrIdsLargeJValues;
            int[] attrIdsLargeKValues = {16843173, 16843551, 16844359, 2130968628, 2130969074};
            attrIdsLargeK = attrIdsLargeKValues;
            int[] attrIdsLargeLValues = {16843015, 2130968705, 2130968712, 2130968713};
            attrIdsLargeL = attrIdsLargeLValues;
            int[] attrIdsLargeMValues = {16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968633, 2130968667, 2130968668, 2130968669, 2130968729, 2130968819, 2130968820, 2130968897, 2130968964, 2130968965, 2130968966, 2130968967, 2130968968, 2130968969, 2130968970, 2130968971, 2130968972, 2130968973, 2130968974, 2130968975, 2130968976, 2130968978, 2130968979, 2130968980, 2130968981, 2130968982, 2130969093, 2130969094, 2130969095, 2130969096, 2130969097, 2130969098, 2130969099, 2130969100, 2130969101, 2130969102, 2130969103, 2130969104, 2130969105, 2130969106, 2130969107, 2130969108, 2130969109, 2130969110, 2130969111, 2130969112, 2130969113, 2130969114, 2130969115, 2130969116, 2130969117, 2130969118, 2130969119, 2130969120, 2130969121, 2130969122, 2130969123, 2130969124, 2130969125, 2130969126, 2130969127, 2130969128, 2130969129, 2130969130, 2130969131, 2130969132, 2130969133, 2130969134, 2130969136, 2130969137, 2130969141, 2130969142, 2130969143, 2130969144, 2130969145, 2130969146, 2130969241, 2130969242, 2130969281, 2130969288, 2130969803, 2130969805, 2130969828};
            attrIdsLargeM = attrIdsLargeMValues;
            int[] attrIdsLargeNValues = {16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16843039, 16843040, 16843071, 16843072, 16843699, 16843700, 16843840, 2130968667, 2130968668, 2130968669, 2130968729, 2130968816, 2130968819, 2130968820, 2130968964, 2130968965, 2130968966, 2130968967, 2130968968, 2130968969, 2130968970, 2130968971, 2130968972, 2130968973, 2130968974, 2130968975, 2130968976, 2130968978, 2130968979, 2130968980, 2130968981, 2130968982, 2130969084, 2130969093, 2130969094, 2130969095, 2130969096, 2130969097, 2130969098, 2130969099, 2130969100, 2130969101, 2130969102, 2130969103, 2130969104, 2130969105, 2130969106, 2130969107, 2130969108, 2130969109, 2130969110, 2130969111, 2130969112, 2130969113, 2130969114, 2130969115, 2130969116, 2130969117, 2130969118, 2130969119, 2130969120, 2130969121, 2130969122, 2130969123, 2130969124, 2130969125, 2130969126, 2130969127, 2130969128, 2130969129, 2130969130, 2130969131, 2130969132, 2130969133, 2130969134, 2130969136, 2130969137, 2130969141, 2130969142, 2130969143, 2130969144, 2130969145, 2130969146, 2130969153};
            attrIdsLargeN = attrIdsLargeNValues;
            int[] attrIdsLargeOValues = {2130968822, 2130969293};
            attrIdsLargeO = attrIdsLargeOValues;
            int[] attrIdsLargePValues = {16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968633, 2130968667, 2130968668, 2130968669, 2130968729, 2130968819, 2130968820, 2130968882, 2130968897, 2130968964, 2130968965, 2130968966, 2130968967, 2130968968, 2130968969, 2130968970, 2130968971, 2130968972, 2130968973, 2130968974, 2130968975, 2130968976, 2130968978, 2130968979, 2130968980, 2130968981, 2130968982, 2130969093, 2130969094, 2130969095, 2130969096, 2130969097, 2130969098, 2130969099, 2130969100, 2130969101, 2130969102, 2130969103, 2130969104, 2130969105, 2130969106, 2130969107, 2130969108, 2130969109, 2130969110, 2130969111, 2130969112, 2130969113, 2130969114, 2130969115, 2130969116, 2130969117, 2130969118, 2130969119, 2130969120, 2130969121, 2130969122, 2130969123, 2130969124, 2130969125, 2130969126, 2130969127, 2130969128, 2130969129, 2130969130, 2130969131, 2130969132, 2130969133, 2130969134, 2130969136, 2130969137, 2130969141, 2130969142, 2130969143, 2130969144, 2130969145, 2130969146, 2130969241, 2130969242, 2130969281, 2130969288, 2130969803, 2130969805};
            attrIdsLargeP = attrIdsLargePValues;
            int[] attrIdsLargeQValues = {2130969073, 2130969668};
            attrIdsLargeQ = attrIdsLargeQValues;
            int[] attrIdsLargeRValues = {16842931, 2130969088, 2130969089, 2130969090, 2130969135, 2130969147, 2130969148};
            attrIdsLargeR = attrIdsLargeRValues;
            int[] attrIdsLargeSValues = {2130968641, 2130968863, 2130968864, 2130968865, 2130968866, 2130968867, 2130968868, 2130968870, 2130968871};
            attrIdsLargeS = attrIdsLargeSValues;
            int[] attrIdsLargeTValues = {2130968639, 2130968640, 2130968664, 2130968791, 2130968902, 2130968997, 2130969646, 2130969752};
            attrIdsLargeT = attrIdsLargeTValues;
            int[] attrIdsLargeUValues = {2130968787, 2130968914, 2130968944, 2130969009, 2130969367, 2130969380};
            attrIdsLargeU = attrIdsLargeUValues;
            int[] attrIdsLargeVValues = {2130968670, 2130968671};
            attrIdsLargeV = attrIdsLargeVValues;
            int[] attrIdsLargeWValues = {2130968624, 2130968625, 2130968888, 2130968889, 2130968890, 2130968961, 2130968962, 2130969069, 2130969219, 2130969363, 2130969364, 2130969365};
            attrIdsLargeW = attrIdsLargeWValues;
            int[] attrIdsLargeXValues = {2130969087, 2130969138, 2130969139, 2130969140, 2130969149, 2130969150, 2130969151, 2130969152, 2130969154, 2130969157};
            attrIdsLargeX = attrIdsLargeXValues;
            int[] attrIdsLargeYValues = {16842766, 2130968659, 2130968660, 2130968681, 2130968914, 2130968926, 2130968951, 2130968952, 2130969009, 2130969021, 2130969218, 2130969305, 2130969325, 2130969354, 2130969357, 2130969367, 2130969820};
            attrIdsLargeY = attrIdsLargeYValues;
            int[] attrIdsLargeZValues = {2130968670};
            attrIdsLargeZ = attrIdsLargeZValues;
            int[] attrIdsSmallA0Values = {2130969062, 2130969162};
            attrIdsSmallA0 = attrIdsSmallA0Values;
            int[] attrIdsSmallB0Values = {2130968985, 2130968986, 2130968987, 2130968988, 2130968989, 2130968990, 2130968991};
            attrIdsSmallB0 = attrIdsSmallB0Values;
            int[] attrIdsSmallC0Values = {16844082, 16844083, 16844095, 16844143, 16844144, 2130968983, 2130968992, 2130968993, 2130968994, 2130969810};
            attrIdsSmallC0 = attrIdsSmallC0Values;
            int[] attrIdsSmallD0Values = {16843017, 16843264, 2130968995};
            attrIdsSmallD0 = attrIdsSmallD0Values;
            int[] attrIdsSmallE0Values = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
            attrIdsSmallE0 = attrIdsSmallE0Values;
            int[] attrIdsSmallF0Values = {16843173, 16844052};
            attrIdsSmallF0 = attrIdsSmallF0Values;
            int[] attrIdsSmallG0Values = {2130968630, 2130968698, 2130968838, 2130968860, 2130969265, 2130969326, 2130969327, 2130969334, 2130969830};
            attrIdsSmallG0 = attrIdsSmallG0Values;
            int[] attrIdsSmallH0Values = {2130969267, 2130969269, 2130969270};
            attrIdsSmallH0 = attrIdsSmallH0Values;
            int[] attrIdsSmallI0Values = {16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130968862, 2130968996, 2130969241, 2130969243, 2130969803, 2130969805};
            attrIdsSmallI0 = attrIdsSmallI0Values;
            int[] attrIdsSmallJ0Values = {16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130968862, 2130968996, 2130969241, 2130969243, 2130969803, 2130969805, 2130969832, 2130969833, 2130969834, 2130969835};
            attrIdsSmallJ0 = attrIdsSmallJ0Values;
            int[] attrIdsSmallK0Values = {2130968862, 2130968897, 2130968996, 2130969071, 2130969243, 2130969281, 2130969283, 2130969284, 2130969285, 2130969286, 2130969635, 2130969803};
            attrIdsSmallK0 = attrIdsSmallK0Values;
            int[] attrIdsSmallL0Values = {16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130968862, 2130968996, 2130969241, 2130969243, 2130969803, 2130969805, 2130969831, 2130969832, 2130969833, 2130969834};
            attrIdsSmallL0 = attrIdsSmallL0Values;
            int[] attrIdsSmallM0Values = {2130968996, 2130969243, 2130969244, 2130969245, 2130969258, 2130969260, 2130969261, 2130969807, 2130969808, 2130969809};
            attrIdsSmallM0 = attrIdsSmallM0Values;
            int[] attrIdsSmallN0Values = {2130968626};
            attrIdsSmallN0 = attrIdsSmallN0Values;
            int[] attrIdsSmallO0Values = {2130969226};
            attrIdsSmallO0 = attrIdsSmallO0Values;
            int[] attrIdsSmallP0Values = {2130968859, 2130969636, 2130969637, 2130969638, 2130969639, 2130969640};
            attrIdsSmallP0 = attrIdsSmallP0Values;
            int[] attrIdsSmallQ0Values = {16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701, 16843702, 2130968667, 2130968668, 2130968669, 2130968729, 2130968819, 2130968820, 2130969093, 2130969094, 2130969095, 2130969096, 2130969097, 2130969098, 2130969099, 2130969100, 2130969101, 2130969102, 2130969103, 2130969104, 2130969105, 2130969106, 2130969107, 2130969108, 2130969109, 2130969110, 2130969111, 2130969112, 2130969113, 2130969114, 2130969115, 2130969116, 2130969117, 2130969118, 2130969119, 2130969120, 2130969121, 2130969122, 2130969123, 2130969125, 2130969126, 2130969127, 2130969128, 2130969129, 2130969130, 2130969131, 2130969132, 2130969133, 2130969134, 2130969136, 2130969137, 2130969141, 2130969142, 2130969143, 2130969144, 2130969145, 2130969146, 2130969216, 2130969222, 2130969227, 2130969231};
            attrIdsSmallQ0 = attrIdsSmallQ0Values;
            int[] attrIdsSmallR0Values = {16842927, 16842948, 16843046, 16843047, 16843048, 2130968887, 2130968892, 2130969224, 2130969366};
            attrIdsSmallR0 = attrIdsSmallR0Values;
            int[] attrIdsSmallS0Values = {16842931, 16842996, 16842997, 16843137};
            attrIdsSmallS0 = attrIdsSmallS0Values;
            int[] attrIdsSmallT0Values = {2130969034, 2130969038};
            attrIdsSmallT0 = attrIdsSmallT0Values;
            int[] attrIdsSmallU0Values = {16843436, 16843437};
            attrIdsSmallU0 = attrIdsSmallU0Values;
            int[] attrIdsSmallV0Values = {2130968763, 2130969031, 2130969032};
            attrIdsSmallV0 = attrIdsSmallV0Values;
            int[] attrIdsSmallW0Values = {2130968632, 2130968651, 2130968714, 2130968715, 2130968716, 2130968717, 2130968718, 2130968719, 2130968720, 2130969079, 2130969080, 2130969081, 2130969082, 2130969179, 2130969182, 2130969183, 2130969811, 2130969812, 2130969813, 2130969814, 2130969815, 2130969816, 2130969817, 2130969818, 2130969822, 2130969849};
            attrIdsSmallW0 = attrIdsSmallW0Values;
            int[] attrIdsSmallX0Values = {2130968652, 2130968653, 2130968654, 2130968655};
            attrIdsSmallX0 = attrIdsSmallX0Values;
            int[] attrIdsSmallY0Values = {2130969184, 2130969185, 2130969186, 2130969187, 2130969188};
            attrIdsSmallY0 = attrIdsSmallY0Values;
            int[] attrIdsSmallZ0Values = {16843296};
            attrIdsSmallZ0 = attrIdsSmallZ0Values;
            int[] attrIdsLargeA0Values = {16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968659, 2130968660, 2130968847, 2130968914, 2130969022, 2130969024, 2130969025, 2130969026, 2130969028, 2130969029, 2130969325, 2130969354, 2130969357, 2130969671, 2130969672};
            attrIdsLargeA0 = attrIdsLargeA0Values;
            int[] attrIdsLargeB0Values = {2130968734, 2130969352, 2130969384};
            attrIdsLargeB0 = attrIdsLargeB0Values;
            int[] attrIdsLargeC0Values = {16843277, 2130968872, 2130968873, 2130968874, 2130968875, 2130969255, 2130969313, 2130969846, 2130969847, 2130969848};
            attrIdsLargeC0 = attrIdsLargeC0Values;
            int[] attrIdsLargeD0Values = {16843191, 16843192, 16843193, 16843194, 2130969046, 2130969055, 2130969056, 2130969063, 2130969064, 2130969068};
            attrIdsLargeD0 = attrIdsLargeD0Values;
            int[] attrIdsLargeE0Values = {16843237, 2130968724, 2130968736, 2130968738, 2130968739, 2130968740, 2130969325, 2130969354, 2130969357, 2130969665, 2130969671, 2130969672};
            attrIdsLargeE0 = attrIdsLargeE0Values;
            int[] attrIdsLargeF0Values = {2130968712, 2130969821};
            attrIdsLargeF0 = attrIdsLargeF0Values;
            int[] attrIdsLargeG0Values = {2130968712, 2130969821};
            attrIdsLargeG0 = attrIdsLargeG0Values;
            int[] attrIdsLargeH0Values = {2130969354, 2130969357};
            attrIdsLargeH0 = attrIdsLargeH0Values;
            int[] attrIdsLargeI0Values = {16843958, 16844159, 2130969161};
            attrIdsLargeI0 = attrIdsLargeI0Values;
            int[] attrIdsLargeJ0Values = {16842804, 16844159, 2130969161};
            attrIdsLargeJ0 = attrIdsLargeJ0Values;
            int[] attrIdsLargeK0Values = {2130968775, 2130969072};
            attrIdsLargeK0 = attrIdsLargeK0Values;
            int[] attrIdsLargeL0Values = {2130969250};
            attrIdsLargeL0 = attrIdsLargeL0Values;
            int[] attrIdsLargeM0Values = {16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
            attrIdsLargeM0 = attrIdsLargeM0Values;
            int[] attrIdsLargeN0Values = {16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234, 16843235, 16843236, 16843237, 16843375, 2130968589, 2130968609, 2130968611, 2130968629, 2130968823, 2130969028, 2130969029, 2130969257, 2130969361, 2130969788};
            attrIdsLargeN0 = attrIdsLargeN0Values;
            int[] attrIdsLargeO0Values = {16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969304, 2130969673};
            attrIdsLargeO0 = attrIdsLargeO0Values;
            int[] attrIdsLargeP0Values = {2130969232, 2130969233, 2130969234, 2130969235, 2130969236, 2130969237};
            attrIdsLargeP0 = attrIdsLargeP0Values;
            int[] attrIdsLargeQ0Values = {2130968633, 2130968897, 2130969240, 2130969242, 2130969281, 2130969803};
            attrIdsLargeQ0 = attrIdsLargeQ0Values;
            int[] attrIdsLargeR0Values = {2130969259, 2130969262};
            attrIdsLargeR0 = attrIdsLargeR0Values;
            int[] attrIdsLargeS0Values = {2130968637, 2130968861, 2130969084, 2130969238, 2130969241, 2130969368};
            attrIdsLargeS0 = attrIdsLargeS0Values;
            int[] attrIdsLargeT0Values = {2130968876, 2130969085};
            attrIdsLargeT0 = attrIdsLargeT0Values;
            int[] attrIdsLargeU0Values = {2130969717, 2130969718, 2130969719};
            attrIdsLargeU0 = attrIdsLargeU0Values;
            int[] attrIdsLargeV0Values = {16842964, 16842973, 16843039, 2130968914, 2130969002, 2130969045, 2130969047, 2130969049, 2130969050, 2130969051, 2130969052, 2130969055, 2130969056, 2130969057, 2130969058, 2130969059, 2130969060, 2130969061, 2130969065, 2130969068, 2130969225, 2130969354, 2130969357};
            attrIdsLargeV0 = attrIdsLargeV0Values;
            int[] attrIdsLargeW0Values = {2130968772, 2130969716};
            attrIdsLargeW0 = attrIdsLargeW0Values;
            int[] attrIdsLargeX0Values = {2130968894, 2130968895, 2130968896, 2130969160, 2130969212, 2130969221, 2130969246, 2130969253, 2130969263, 2130969789, 2130969790, 2130969791};
            attrIdsLargeX0 = attrIdsLargeX0Values;
            int[] attrIdsLargeY0Values = {16843126, 16843465, 2130969264};
            attrIdsLargeY0 = attrIdsLargeY0Values;
            int[] attrIdsLargeZ0Values = {2130969662};
            attrIdsLargeZ0 = attrIdsLargeZ0Values;
            int[] attrIdsSmallA1Values = {16842972, 16843551, 2130969124, 2130969241, 2130969828};
            attrIdsSmallA1 = attrIdsSmallA1Values;
            int[] attrIdsSmallB1Values = {2130969207};
            attrIdsSmallB1 = attrIdsSmallB1Values;
            int[] attrIdsSmallC1Values = {2130969229, 2130969825};
            attrIdsSmallC1 = attrIdsSmallC1Values;
            int[] attrIdsSmallD1Values = {2130969266, 2130969272};
            attrIdsSmallD1 = attrIdsSmallD1Values;
            int[] attrIdsSmallE1Values = {16842948, 16842987, 16842993, 2130968953, 2130968954, 2130968955, 2130968956, 2130968957, 2130969086, 2130969324, 2130969645, 2130969655};
            attrIdsSmallE1 = attrIdsSmallE1Values;
            int[] attrIdsSmallF1Values = {2130969042};
            attrIdsSmallF1 = attrIdsSmallF1Values;
            int[] attrIdsSmallG1Values = {2130968677};
            attrIdsSmallG1 = attrIdsSmallG1Values;
            int[] attrIdsSmallH1Values = {16842970, 16843039, 16843296, 16843364, 2130968777, 2130968815, 2130968877, 2130968999, 2130969030, 2130969083, 2130969309, 2130969310, 2130969344, 2130969345, 2130969674, 2130969682, 2130969829};
            attrIdsSmallH1 = attrIdsSmallH1Values;
            int[] attrIdsSmallI1Values = {2130968842, 2130968843, 2130968844, 2130968845, 2130968846, 2130968848, 2130968849, 2130968850, 2130968851, 2130968852};
            attrIdsSmallI1 = attrIdsSmallI1Values;
            int[] attrIdsSmallJ1Values = {2130968830, 2130968831, 2130968832, 2130968833, 2130968834, 2130968835, 2130968836, 2130969354, 2130969357, 2130969671, 2130969672};
            attrIdsSmallJ1 = attrIdsSmallJ1Values;
            int[] attrIdsSmallK1Values = {2130968709, 2130968809, 2130969335};
            attrIdsSmallK1 = attrIdsSmallK1Values;
            int[] attrIdsSmallL1Values = {16842766, 16842788, 16843078, 16843486, 16843487, 2130969000, 2130969001, 2130969075, 2130969076, 2130969753, 2130969754, 2130969755, 2130969756, 2130969757, 2130969761, 2130969762, 2130969763, 2130969767, 2130969794, 2130969795, 2130969796, 2130969798};
            attrIdsSmallL1 = attrIdsSmallL1Values;
            int[] attrIdsSmallM1Values = {2130969642, 2130969643, 2130969644};
            attrIdsSmallM1 = attrIdsSmallM1Values;
            int[] attrIdsSmallN1Values = {16843039, 2130968610, 2130968634, 2130968656, 2130968659, 2130968660, 2130968914, 2130969213};
            attrIdsSmallN1 = attrIdsSmallN1Values;
            int[] attrIdsSmallO1Values = {16842930, 16843126, 16843131, 16843362, 2130969299};
            attrIdsSmallO1 = attrIdsSmallO1Values;
            int[] attrIdsSmallP1Values = {2130969306, 2130969347, 2130969348};
            attrIdsSmallP1 = attrIdsSmallP1Values;
            int[] attrIdsSmallQ1Values = {2130968771, 2130968958, 2130968959, 2130969649, 2130969650, 2130969651, 2130969652};
            attrIdsSmallQ1 = attrIdsSmallQ1Values;
            int[] attrIdsSmallR1Values = {2130969289, 2130969649, 2130969650, 2130969651, 2130969652};
            attrIdsSmallR1 = attrIdsSmallR1Values;
            int[] attrIdsSmallS1Values = {16842960, 2130968821};
            attrIdsSmallS1 = attrIdsSmallS1Values;
            int[] attrIdsSmallT1Values = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
            attrIdsSmallT1 = attrIdsSmallT1Values;
            int[] attrIdsSmallU1Values = {16843161};
            attrIdsSmallU1 = attrIdsSmallU1Values;
            int[] attrIdsSmallV1Values = {2130968878};
            attrIdsSmallV1 = attrIdsSmallV1Values;
            int[] attrIdsSmallW1Values = {2130969684};
            attrIdsSmallW1 = attrIdsSmallW1Values;
            int[] attrIdsSmallX1Values = {16843044, 16843045, 16843074, 2130969369, 2130969653, 2130969685, 2130969686, 2130969688, 2130969758, 2130969759, 2130969760, 2130969793, 2130969800, 2130969801};
            attrIdsSmallX1 = attrIdsSmallX1Values;
            int[] attrIdsSmallY1Values = {2130969821};
            attrIdsSmallY1 = attrIdsSmallY1Values;
            int[] attrIdsSmallZ1Values = {16842754, 16842994, 16843087};
            attrIdsSmallZ1 = attrIdsSmallZ1Values;
            int[] attrIdsLargeA1Values = {2130969689, 2130969690, 2130969691, 2130969692, 2130969693, 2130969694, 2130969695, 2130969696, 2130969697, 2130969698, 2130969699, 2130969700, 2130969701, 2130969702, 2130969703, 2130969704, 2130969705, 2130969706, 2130969707, 2130969708, 2130969709, 2130969710, 2130969711, 2130969713, 2130969714, 2130969715};
            attrIdsLargeA1 = attrIdsLargeA1Values;
            int[] attrIdsLargeB1Values = {16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107, 16843108, 16843692, 16844165, 2130968984, 2130968993, 2130969720, 2130969748};
            attrIdsLargeB1 = attrIdsLargeB1Values;
            int[] attrIdsLargeC1Values = {2130969746};
            attrIdsLargeC1 = attrIdsLargeC1Values;
            int[] attrIdsLargeD1Values = {16842766, 16842906, 16843088, 2130968687, 2130968688, 2130968689, 2130968690, 2130968691, 2130968692, 2130968693, 2130968694, 2130968695, 2130968696, 2130968697, 2130968853, 2130968854, 2130968855, 2130968856, 2130968857, 2130968858, 2130968918, 2130968919, 2130968920, 2130968921, 2130968922, 2130968923, 2130968927, 2130968928, 2130968929, 2130968930, 2130968931, 2130968932, 2130968933, 2130968936, 2130969004, 2130969005, 2130969006, 2130969007, 2130969014, 2130969015, 2130969016, 2130969017, 2130969276, 2130969277, 2130969278, 2130969279, 2130969280, 2130969290, 2130969291, 2130969292, 2130969301, 2130969302, 2130969303, 2130969354, 2130969357, 2130969657, 2130969658, 2130969659, 2130969660, 2130969661, 2130969679, 2130969680, 2130969681};
            attrIdsLargeD1 = attrIdsLargeD1Values;
            int[] attrIdsLargeE1Values = {16842804, 2130968924, 2130968925};
            attrIdsLargeE1 = attrIdsLargeE1Values;
            int[] attrIdsLargeF1Values = {16842927, 16843072, 2130968706, 2130968785, 2130968786, 2130968824, 2130968825, 2130968826, 2130968827, 2130968828, 2130968829, 2130969180, 2130969181, 2130969214, 2130969225, 2130969248, 2130969249, 2130969299, 2130969675, 2130969676, 2130969677, 2130969771, 2130969773, 2130969774, 2130969775, 2130969776, 2130969777, 2130969778, 2130969779, 2130969780};
            attrIdsLargeF1 = attrIdsLargeF1Values;
            int[] attrIdsLargeG1Values = {16842804, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968659};
            attrIdsLargeG1 = attrIdsLargeG1Values;
            int[] attrIdsLargeH1Values = {16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840};
            attrIdsLargeH1 = attrIdsLargeH1Values;
            int[] attrIdsLargeI1Values = {16842960, 2130968648, 2130968817, 2130968818, 2130968910, 2130969085, 2130969239, 2130969281, 2130969656, 2130969802, 2130969804};
            attrIdsLargeI1 = attrIdsLargeI1Values;
            int[] attrIdsLargeJ1Values = {2130968821, 2130969318, 2130969319, 2130969320, 2130969321};
            attrIdsLargeJ1 = attrIdsLargeJ1Values;
            int[] attrIdsLargeK1Values = {16842752, 16842970, 2130969268, 2130969271, 2130969750};
            attrIdsLargeK1 = attrIdsLargeK1Values;
            int[] attrIdsLargeL1Values = {16842964, 2130968659, 2130968660};
            attrIdsLargeL1 = attrIdsLargeL1Values;
            int[] attrIdsLargeM1Values = {16842948};
            attrIdsLargeM1 = attrIdsLargeM1Values;
            int[] attrIdsLargeN1Values = {16842960, 16842994, 16842995};
            attrIdsLargeN1 = attrIdsLargeN1Values;
        }
    }
}
