/*
 * Models one body-composition reading as a display row, covering body fat rate, bone mass, BMI,
 * protein, visceral fat, water, weight, muscle rate, BMR, physical age and subcutaneous fat. The
 * English key in paramEName selects a description text, an icon resource and a status label.
 * Constructors take value, BMI, height, age, sex and weight either as arguments or from SPUtils
 * "user_config" entries. All but the three-argument constructor then call getStatus, which parses
 * paramValue and passes it with those fields to calParamStatus. Any field a status depends on must
 * therefore be set before getStatus runs.
 */
package com.gardadex.bodyfatscale.bean;

import android.content.Context;

import com.gardadex.bodyfatscale.R;
import com.gardadex.common.Utils.SPUtils;

/**
 * Mutable bean: each setter writes one field, and getStatus and getParamIc derive their results
 * from the fields at the moment they are called.
 */
public class ParamBean {

        /**
         * Keys compared with equals against paramEName in calParamStatus, getParamIc and
         * getParamSummary; a key matching none of them takes each method's final else branch.
         */
        public static final String PARAM_E_NAME_BFR = "BodyFatRate";
        public static final String PARAM_E_NAME_BM = "BoneMass";
        public static final String PARAM_E_NAME_BMI = "BMI";
        public static final String PARAM_E_NAME_PP = "ProteinRate";
        public static final String PARAM_E_NAME_VFI = "VisceralFatIndex";
        public static final String PARAM_E_NAME_VWC = "BodyWater";
        public static final String PARAM_E_NAME_WT = "Weight";
        public static final String PARAM_E_NAME_MR = "MuscleRate";
        public static final String PARAM_E_NAME_BMR = "BMR";
        public static final String PARAM_E_NAME_PA = "PhysicalAge";
        public static final String PARAM_E_NAME_SF = "SubcutaneousFat";

        /**
         * Status labels returned by calParamStatus; the method returns these constant references,
         * so callers can compare its result with equals against them.
         */
        public static final String PARAM_STATUS_STANDARD = "标准";
        public static final String PARAM_STATUS_LOW = "偏低";
        public static final String PARAM_STATUS_HEIGHT = "高";
        public static final String PARAM_STATUS_LITTLE_HEIGHT = "偏高";
        public static final String PARAM_STATUS_GOOD = "优";
        public static final String PARAM_STATUS_SHORTAGE = "不足";
        public static final String PARAM_STATUS_SW = "偏瘦";
        public static final String PARAM_STATUS_NORMAL = "正常";
        public static final String PARAM_STATUS_VIGILANT = "警惕";
        public static final String PARAM_STATUS_DANGER = "危险";
        public static final String PARAM_STATUS_NDB = "未达标";
        public static final String PARAM_STATUS_DB = "达标";
        public static final String PARAM_STATUS_YOUNG = "年轻";
        public static final String PARAM_STATUS_XXW = "肥胖";
        public static final String PARAM_STATUS_XW = "超重";
        public static final String PARAM_STATUS_WARN = "警示";

        /**
         * Description texts returned by getParamSummary, one per key; the leading spaces and
         * embedded \n breaks are part of the displayed text.
         */
        public static final String PS_BFR = "    脂肪重量与身体重量的比值，反映脂肪占比和健康程度。对于超重和肥胖人群，体脂率更能反映脂肪增加或减少的情况。当体脂率达到20%时，被视为理想状态。";

        public static final String PS_BMI = "    成人体质指数，评价18岁以上人群营养状况的指标，反映身体胖瘦程度。";

        public static final String PS_PP = "    蛋白质是组成人体细胞、组织的重要成分，约占人体重量的15-18%。蛋白质过剩会增加肾脏的负担，蛋白质缺乏容易引发蛋白质-能量营养不良（PEM）、代谢率下降，即体质较弱，易生病。儿童、青少年可引起发育受阻，影响睡眠，严重的可出现水肿、腹胀、神情呆滞、或动力不足等。孕期的妇女会影响胎儿的发育。蛋白质缺乏还会造成肌肉弹性下降，生成皱纹，可造成血液、心脑血管的病变。\n";

        public static final String PS_VFI = "    内脏脂肪主要存在于腹腔内，如肝、胰、胃、肠道等器官的周围和内部。其明显表现是腹部肥胖\n。相比之下，男性的内脏更容易积存脂肪。内脏脂肪超标会增加患心血管疾病的发病率，还会导致动脉炎症。据英国癌症研究中心统计，体重超标男性的结肠癌发病率高出常人25%，而肥胖症男性患者的这种发病率比普通人高50%。内脏脂肪指数值过大，可能出现脂质代谢异常，导致脂肪肝和肝功能损害，扰乱新陈代谢，引发2型糖尿病、不孕、高血压、糖尿病、心脑血管病、痛风等疾病，甚至导致猝死。\n";

        public static final String PS_VWC = "    人体成分中水分占体重的百分比。水是构成人体细胞和体液的重要组成成分，充足的水分可以促进新陈代谢。成年男性体内水的含量约占总体重的60%，成年女性50%-55%。超重和肥胖人群体内的水含量低于正常体重人群。身体含水量低会造成五大疾病：\n疾病一：便秘\n肠道需要更多的水分来分解固体，它必须溶解固体食物难以溶解的成分，假如身体水分供应不足，废物就会随身携带用于溶解食物的水分。另外，身体的各种垃圾和残渣也是由肠道排出体外的，如果缺水就会减少肠道的蠕动，不利于排出体内垃圾造成便秘，是大肠和直肠发生癌变的主要原因。\n疾病二：高血压\n专家指出：血压高于正常范围，可能有多种原因，最普遍的原因是身体逐渐形成的脱水机制。当身体摄取的水分不足时，66％的水分都是从某些细胞内部损失的，8％的流失发生在血液循环的过程中。为适应8％的水分流失，循环系统会自动收缩；最终，更大的血管将血管壁绷紧，以此保证血管内部充满血液。血管壁的绷紧使静脉血压明显增加，被称为高血压。身体水分不足还会导致心脑血管阻塞引起的中风和脑梗塞。\n疾病三：营养代谢障碍流行病\n其包括了慢性呼吸道疾病、糖尿病、心脏病、癌症等。在正常的消化代谢过程中，水调节体内的所有生理功能，包括溶解和循环功能。我们每天吃的固体食物要在体内消化，就必须在水存在的情况下才能发生；体内所有的酶解和化学反应也都是在水存在的情况下进行的。营养物质的消化和吸收均是在酶的参与下完成的，酶的活力一旦降低或异常，各种营养代谢就会发生异常，从而就会出现不同症状的营养障碍代谢病。\n疾病四：骨关节炎\n软骨细胞具有一种供水性能，再加上它本身的韧性，可以减少运动产生的外伤。当关节之间的软骨死亡以后，骨头与骨头开始“亲密”接触，而坚硬的骨骼表面一旦彼此接触，就会产生一种摩擦力，这种摩擦力会导致发炎，并损伤骨骼表面，使关节软骨产生慢性退化，进而导致关节炎。\n疾病五：肾结石\n水分摄取不充分和尿液浓度过高，是尿酸盐形成和肾脏组织中钙元素沉积的原因之一。一旦尿酸形成晶体，就会出现新的沉积，尿酸盐颗粒越来越大，最终形成细胞阻塞现象。适量饮水，可以避免让尿液过度过高，阻止尿酸盐迅速沉积和在肾脏中形成结石。\n";

        public static final String PS_WEIGHT = "   身体重量，反映人体横向生长及围、宽、厚度和重量的整体指标。" ;

        public static final String PS_BM = "    人体成分中骨组织的重量。骨量偏低会造成骨质疏松症，影响青少年身体发育，还有身体力量不足，还有缺钙的的可能，有时表现为疼痛、出虚汗或抽痉的情况。\n";

        public static final String PS_MR = "    根据人体肌肉总量和人体体重、身高相结合得到的比例值，用以评价健康状况和身体力量。肌肉率偏低三大危害：首先，会导致基础代谢率降低，外在表现是“发福”。其次，肌肉是心脏等器官的重要组成部分，它的衰退成了心血管疾病高发的“帮凶”。三是会导致力量下降，甚至连上下台阶都感到吃力，是许多中年人感到腰酸背疼的主要原因。\n";

        public static final String PS_BMR = "    基础代谢率BMR是指在自然温度环境中，人体在非活动的状态下（包括消化系统，即禁食两个小时以上），维持生命所需消耗的最低能量。基础代谢率会随着年龄增加或体重减轻而降低，而随着肌肉增加而增加。\n" +
                "    影响基础代谢的因素：\n" +
                "    A.体格构成。基础代谢与人体的体表面积呈正比关系。\n" +
                "    B.年龄、性别。30岁以后，每10年降低2%，60岁以后下降更多。男性比女性的基础代谢率高5%~10%，是因为男性去脂组织多与女性。\n" +
                "    C.环境温度与气候。在舒适环境（20℃~25℃）中，代谢率最低。在低温和高温环境中，代谢率都会升高。\n" +
                "D.其他因素。尼古丁和咖啡因可以使基础代谢水平提高。\n" +
                "基础代谢过低则容易导致身体代谢缓慢、身体逐渐发胖，而肥胖增加了很多身体健康方面的问题，如高血压、糖尿病、冠心病等问题。\n" ;

        public static final String PS_PA = "   生理年龄标准与已有实际年龄的对比，小于3岁评价为年轻，3岁范围内评价为正常，高于3评价为警示。" ;

        public static final String PS_SF = "   皮下脂肪是贮存于皮下的脂肪组织，在真皮层以下，筋膜层以上。\n";

        private String paramName; // 参数名称
        private String paramEName;  // 参数英文名称
        /**
         * Kept as text; getStatus, getParamValue and getParamValueInt each parse it when called,
         * so a non-numeric value is only noticed at that point.
         */
        private String paramValue; // 参数值
        private int paramIc; // 参数图标
        private String paramSummary; // 参数简介
        /**
         * Filled by the constructors from getStatus; getStatus itself does not read this field and
         * recomputes from the current inputs.
         */
        private String status;
        /**
         * Read by calParamStatus for the Weight key in place of the value passed in, using the
         * same bands as BMI.
         */
        private double bmi;
        private float height;
        /**
         * The default 25 holds when a constructor does not set age; age picks the body fat and BMR
         * bands and is the baseline for PhysicalAge.
         */
        private int age = 25;
        /**
         * Only "1" takes the male branches in calParamStatus; any other value, including this
         * default "-1", takes the female branches.
         */
        private String sex = "-1";
        /**
         * Picks the bone-mass band and feeds the BMR target; the weight-taking constructors parse
         * it from a String and use 55 when parsing fails.
         */
        private double weight;
        /**
         * When true, getParamIc returns the second icon variant for each known key.
         */
        private boolean isBig = false;

        /**
         * Takes BMI and height directly and never sets age, sex or weight, so the status computed
         * at the end uses age 25, sex "-1" (female branches) and weight 0; a female BMR target is
         * then 14.7 × 0 + 496 = 496.
         */
        public ParamBean(String paramName, String paramEName, String paramValue,
                         double bmi, float height) {
            this.paramValue = paramValue;
            this.paramEName = paramEName;
            this.paramName = paramName;
            this.height = height;
            this.bmi = bmi;
            // getParamSummary and getParamIc read only paramEName and isBig, so paramEName must
            // already be assigned here; a null key makes these calls throw NullPointerException.
            this.paramSummary = getParamSummary();
            this.isBig = false;
            this.paramIc = getParamIc();
            this.status = getStatus();
        }

    /**
     * Reads height through SPUtils, but like the first constructor it leaves age, sex and weight
     * at their defaults when the status is computed.
     */
    public ParamBean(String paramName, String paramEName, String paramValue,
                     Context context, double bmi) {
        this.paramValue = paramValue;
        this.paramEName = paramEName;
        this.paramName = paramName;
        // 1.0f is replaced on either path below: by the parsed height, or by 170 when the lookup,
        // the String cast or the parse throws.
        this.height = 1.0f;
        try {
            this.height = Float.parseFloat((String) SPUtils.getParam("user_config",
                    context, "height", "170"));
        } catch (Exception ex) {
            this.height = 170;
        }
        this.bmi = bmi;
        this.paramSummary = getParamSummary();
        this.isBig = false;
        this.paramIc = getParamIc();
        this.status = getStatus();
    }

    /***
     * 构造方法
     *
     * @param paramName    参数名称
     * @param paramEName   参数英文名称
     * @param paramValue   参数值
     * @param context      上下文
     * @param weight       体重
     * @param bmi          BMI
     */
    public ParamBean(String paramName, String paramEName, String paramValue,
                     Context context, String weight, double bmi) {
        // Loads height, age and sex through SPUtils, parses weight, and computes the status last
        // so every input it reads is in place.
        this.paramName = paramName;
        this.paramEName = paramEName;
        this.paramValue = paramValue;
        // Icon lookup needs only paramEName and isBig, and isBig is still false here, so it can
        // run before the other fields are loaded.
        this.paramIc = getParamIc();
        this.bmi = bmi;
        this.height = 1.0f;
        try {
            this.height = Float.parseFloat((String) SPUtils.getParam("user_config",
                    context, "height", "170"));
        } catch (Exception ex) {
            this.height = 170;
        }
        try {
            // With no stored entry the default argument "20" is parsed; an entry that cannot be
            // cast or parsed falls back to 25 instead.
            this.age = Integer.parseInt((String) SPUtils.getParam("user_config", context, "age", "20"));
        } catch (Exception ex) {
            this.age = 25;
        }
        // Kept as text and compared with "1" in calParamStatus; the default argument "1" selects
        // the male branches.
        this.sex = (String) SPUtils.getParam("user_config", context, "sex", "1");
        try {
            // For example "72.5" gives 72.5; a null, empty or non-numeric string falls back to 55.
            this.weight = Double.parseDouble(weight);
        } catch (Exception ex) {
            this.weight = 55;
        }
        // Must stay after age, sex, weight and bmi are assigned, because calParamStatus reads
        // them; moved earlier, the reading would be judged against defaults.
        this.status = getStatus();
    }


        /***
         * 构造方法
         *
         * @param paramName    参数名称
         * @param paramEName   参数英文名称
         * @param paramValue   参数值
         * @param weight       体重
         */
        public ParamBean(String paramName, String paramEName, String paramValue,
                         String weight, double bmi, float height, Integer age,
                         String sex) {
            // Takes every input explicitly, so no preferences are read; age is unboxed on
            // assignment, so a null age throws NullPointerException.
            this.paramName = paramName;
            this.paramEName = paramEName;
            this.paramValue = paramValue;
            this.paramIc = getParamIc();
            this.bmi = bmi;
            this.height = height;
            this.age = age;
            this.sex = sex;
            try {
                this.weight = Double.parseDouble(weight);
            } catch (Exception ex) {
                this.weight = 55;
            }
            this.status = getStatus();
        }

        /***
         * 构造方法
         *
         * @param paramName    参数名称
         * @param paramEName   参数英文名称
         * @param paramValue   参数值
         * @param weight       体重
         */
        public ParamBean(String paramName, String paramEName, String paramValue,
                         String weight, float height, Integer age, String sex) {
            // Same explicit inputs as the previous constructor but with no BMI, so bmi stays 0.0
            // and a Weight key always gets 偏瘦 (0 < 18.5).
            this.paramName = paramName;
            this.paramEName = paramEName;
            this.paramValue = paramValue;
            this.paramSummary = getParamSummary();
            this.height = height;
            this.isBig = false;
            this.age = age;
            this.sex = sex;
            try {
                this.weight = Double.parseDouble(weight);
            } catch (Exception ex) {
                this.weight = 55;
            }
            this.status = getStatus();
            this.paramIc = getParamIc();
        }

        /***
         * 构造方法
         *
         * @param paramName    参数名称
         * @param paramEName   参数英文名称
         * @param paramValue   参数值
         * @param context      上下文
         * @param weight       体重
         */
        public ParamBean(String paramName, String paramEName, String paramValue,
                         Context context, String weight) {
            // Context form of the previous constructor: height, age and sex come from SPUtils with
            // the same fallbacks as above, weight is parsed from the argument, and bmi stays 0.0.
            this.paramName = paramName;
            this.paramEName = paramEName;
            this.paramValue = paramValue;
            this.paramSummary = getParamSummary();
            this.height = 1.0f;
            try {
                this.height = Float.parseFloat((String) SPUtils.getParam("user_config",
                        context, "height", "170"));
            } catch (Exception ex) {
                this.height = 170;
            }
            this.isBig = false;
            try {
                this.age = Integer.parseInt((String) SPUtils.getParam("user_config", context, "age", "20"));
            } catch (Exception ex) {
                this.age = 25;
            }
            this.sex = (String) SPUtils.getParam("user_config", context, "sex", "1");
            try {
                this.weight = Double.parseDouble(weight);
            } catch (Exception ex) {
                this.weight = 55;
            }
            // Runs after all preference reads so the bands use the loaded age, sex and weight.
            this.status = getStatus();
            this.paramIc = getParamIc();
        }


        /***
         * 构造方法
         *
         * @param paramName  参数名称
         * @param paramEName 参数英文名称
         * @param paramValue 参数值
         */
        public ParamBean(String paramName, String paramEName, String paramValue) {
            // Sets only name, key, summary and icon; the status field stays null while bmi, weight
            // and age keep their defaults, so call getStatus when a status is needed.
            this.paramName = paramName;
            this.paramEName = paramEName;
            this.paramValue = paramValue;
            this.height = 1.0f;
            this.paramSummary = getParamSummary();
            this.paramIc = getParamIc();
        }

        /**
         * 计算参数状态
         * @param val
         * @param paramEName
         * @return
         */
    public String calParamStatus(double val, String paramEName) {

        //体脂率
        if (paramEName.equals(PARAM_E_NAME_BFR)) {
            // Body fat rate: bands depend on sex and on whether age is under 30, and the 标准 band
            // includes both ends. Example: male, age 28, val 20 gives 标准, 20.5 gives 偏高, and 26
            // gives 高 because 偏高 stops below 26.
            if (sex.equals("1")) {//男
                if (age < 30) { // 30岁以下
                    if (val < 10) {
                        return PARAM_STATUS_LOW;
                    } else if (10 <= val && val <= 20) {
                        return PARAM_STATUS_STANDARD;
                    } else if (20 < val && val < 26) {
                        return PARAM_STATUS_LITTLE_HEIGHT;
                    } else {
                        return PARAM_STATUS_HEIGHT;
                    }
                } else {// 30岁及以上
                    // From age 30 the male 标准 band starts at 11 instead of 10, and 偏高 extends to
                    // just below 27.
                    if (val < 11) {
                        return PARAM_STATUS_LOW;
                    } else if (11 <= val && val <= 20) {
                        return PARAM_STATUS_STANDARD;
                    } else if (20 < val && val < 27) {
                        return PARAM_STATUS_LITTLE_HEIGHT;
                    } else {
                        return PARAM_STATUS_HEIGHT;
                    }
                }
            } else {//女
                if (age < 30) {// 30岁以下
                    if (val < 16) {
                        return PARAM_STATUS_LOW;
                    } else if (16 <= val && val <= 20) {
                        return PARAM_STATUS_STANDARD;
                    } else if (20 < val && val < 30) {
                        return PARAM_STATUS_LITTLE_HEIGHT;
                    } else {
                        return PARAM_STATUS_HEIGHT;
                    }
                } else {// 30岁及以上
                    // Women 30 and over: val 22 is still 标准, 22.1 is 偏高, and 30 or more is 高.
                    if (val < 19) {
                        return PARAM_STATUS_LOW;
                    } else if (19 <= val && val <= 22) {
                        return PARAM_STATUS_STANDARD;
                    } else if (22 < val && val < 30) {
                        return PARAM_STATUS_LITTLE_HEIGHT;
                    } else {
                        return PARAM_STATUS_HEIGHT;
                    }
                }
            }
        } else if (paramEName.equals(PARAM_E_NAME_BM)) { // 骨量
            // Bone mass picks a weight band first, then compares val against a 0.2-wide 标准 window
            // that includes both ends; 不足 lies below it and 优 above.
            if (sex.equals("1")) { // 男
                // Weight 60 goes to the middle band because this test is weight < 60; a man of 70
                // with val 3.0 gets 标准, and with 3.05 gets 优.
                if (weight < 60) { // 60以下
                    if (val < 2.4) {
                        return PARAM_STATUS_SHORTAGE;
                    } else if (2.4 <= val && val <= 2.6) {
                        return PARAM_STATUS_STANDARD;
                    } else {
                        return PARAM_STATUS_GOOD;
                    }
                } else if (60 <= weight && weight < 75) { // 60~74
                    if (val < 2.8) {
                        return PARAM_STATUS_SHORTAGE;
                    } else if (2.8 <= val && val <= 3) {
                        return PARAM_STATUS_STANDARD;
                    } else {
                        return PARAM_STATUS_GOOD;
                    }
                } else { // 75以上
                    if (val < 3.1) {
                        return PARAM_STATUS_SHORTAGE;
                    } else if (3.1 <= val && val <= 3.3) {
                        return PARAM_STATUS_STANDARD;
                    } else {
                        return PARAM_STATUS_GOOD;
                    }
                }
            } else { //女
                // Women's weight bands are under 45, 45 to under 60, and 60 and up; the top band
                // reuses the 2.4–2.6 window of the lightest male band.
                if (weight < 45) { // 45以下
                    if (val < 1.7) {
                        return PARAM_STATUS_SHORTAGE;
                    } else if (1.7 <= val && val <= 1.9) {
                        return PARAM_STATUS_STANDARD;
                    } else {
                        return PARAM_STATUS_GOOD;
                    }
                } else if (45 <= weight && weight < 60) {// 45~60
                    if (val < 2.1) {
                        return PARAM_STATUS_SHORTAGE;
                    } else if (2.1 <= val && val <= 2.3) {
                        return PARAM_STATUS_STANDARD;
                    } else {
                        return PARAM_STATUS_GOOD;
                    }
                } else {// 60以上
                    if (val < 2.4) {
                        return PARAM_STATUS_SHORTAGE;
                    } else if (2.4 <= val && val <= 2.6) {
                        return PARAM_STATUS_STANDARD;
                    } else {
                        return PARAM_STATUS_GOOD;
                    }
                }
            }
        } else if (paramEName.equals(PARAM_E_NAME_BMI)) {
            // BMI uses val directly in half-open bands, so 23.99 gives 正常 while 24.0 gives 超重, and
            // 28.0 gives 肥胖.
            if (val < 18.5) {
                return PARAM_STATUS_SW;
            } else if (18.5 <= val && val < 24) {
                return PARAM_STATUS_NORMAL;
            } else if (24 <= val && val < 28) {
                return PARAM_STATUS_XW;
            } else {
                return PARAM_STATUS_XXW;
            }
        } else if (paramEName.equals(PARAM_E_NAME_PP)) { // 蛋白质
            // Protein 标准 is 16–18 for men and 14–16 for women, both ends included; a woman at 16.5
            // therefore gets 优 while a man at 16.5 gets 标准.
            if (sex.equals("1")) { // 男
                if (val < 16) {
                    return PARAM_STATUS_SHORTAGE;
                } else if (16 <= val && val <= 18) {
                    return PARAM_STATUS_STANDARD;
                } else {
                    return PARAM_STATUS_GOOD;
                }
            } else { // 女
                if (val < 14) {
                    return PARAM_STATUS_SHORTAGE;
                } else if (14 <= val && val <= 16) {
                    return PARAM_STATUS_STANDARD;
                } else {
                    return PARAM_STATUS_GOOD;
                }
            }
        } else if (paramEName.equals(PARAM_E_NAME_VFI)) { // 内脏脂肪
            // Visceral fat ignores sex and age: below 9 is 标准, 9 to under 14 is 警惕, and 14 or more
            // is 危险.
            if (val < 9) {
                return PARAM_STATUS_STANDARD;
            } else if (9 <= val && val < 14) {
                return PARAM_STATUS_VIGILANT;
            } else {
                return PARAM_STATUS_DANGER;
            }
        } else if (paramEName.equals(PARAM_E_NAME_VWC)) { // 体水分
            // Body water 标准 is 55 to under 65 for men and 45 to under 60 for women; the upper edge
            // itself already gets 优.
            if (sex.equals("1")) { // 男
                if (val < 55) {
                    return PARAM_STATUS_SHORTAGE;
                } else if (55 <= val && val < 65) {
                    return PARAM_STATUS_STANDARD;
                } else {
                    return PARAM_STATUS_GOOD;
                }
            } else { // 女
                if (val < 45) {
                    return PARAM_STATUS_SHORTAGE;
                } else if (45 <= val && val < 60) {
                    return PARAM_STATUS_STANDARD;
                } else {
                    return PARAM_STATUS_GOOD;
                }
            }
        } else if (paramEName.equals(PARAM_E_NAME_WT)) { // 体重
            // Weight status ignores val and reads the bmi field; e.g. any weight with bmi 25.3
            // gives 超重, and with bmi left at 0.0 gives 偏瘦.
            if (bmi < 18.5) {
                return PARAM_STATUS_SW;
            } else if (18.5 <= bmi && bmi < 24) {
                return PARAM_STATUS_NORMAL;
            } else if (24 <= bmi && bmi < 28) {
                return PARAM_STATUS_XW;
            } else {
                return PARAM_STATUS_XXW;
            }
        } else if (paramEName.equals(PARAM_E_NAME_MR)) { // 肌肉率
            // Muscle rate 标准 is 40 to under 60 for men and 30 to under 50 for women; below the
            // window is 偏低, at or above its top 优.
            if (sex.equals("1")) { // 男
                if (val < 40) {
                    return PARAM_STATUS_LOW;
                } else if (40 <= val && val < 60) {
                    return PARAM_STATUS_STANDARD;
                } else {
                    return PARAM_STATUS_GOOD;
                }
            } else { // 女
                if (val < 30) {
                    return PARAM_STATUS_LOW;
                } else if (30 <= val && val < 50) {
                    return PARAM_STATUS_STANDARD;
                } else {
                    return PARAM_STATUS_GOOD;
                }
            }
        } else if (paramEName.equals(PARAM_E_NAME_BMR)) { // 基础代谢率
            // BMR gets 达标 when val is at least a linear target in weight chosen by age band,
            // otherwise 未达标. Example: male, age 25, weight 70 needs 15.3 × 70 + 679 = 1750, so val
            // 1800 passes and 1700 does not.
            if (sex.equals("1")) { // 男
                // A negative age matches none of these bands and falls through to the final else,
                // the 30-and-over formula.
                if (0 <= age && age <= 2) {
                    if (60.9 * weight - 54 <= val) {
                        return PARAM_STATUS_DB;
                    } else {
                        return PARAM_STATUS_NDB;
                    }
                } else if (3 <= age && age <= 9) {
                    if (22.7 * weight + 495 <= val) {
                        return PARAM_STATUS_DB;
                    } else {
                        return PARAM_STATUS_NDB;
                    }
                } else if (10 <= age && age <= 17) {
                    if (17.5 * weight + 651 <= val) {
                        return PARAM_STATUS_DB;
                    } else {
                        return PARAM_STATUS_NDB;
                    }
                } else if (18 <= age && age <= 29) {
                    if (15.3 * weight + 679 <= val) {
                        return PARAM_STATUS_DB;
                    } else {
                        return PARAM_STATUS_NDB;
                    }
                } else {
                    // Ages 30 and over; e.g. weight 80 gives a target of 11.6 × 80 + 879 = 1807.
                    if (11.6 * weight + 879 <= val) {
                        return PARAM_STATUS_DB;
                    } else {
                        return PARAM_STATUS_NDB;
                    }
                }
            } else { // 女
                // Women use the same age bands with their own coefficients.
                if (0 <= age && age <= 2) {
                    if (61 * weight - 51 <= val) {
                        return PARAM_STATUS_DB;
                    } else {
                        return PARAM_STATUS_NDB;
                    }
                } else if (3 <= age && age <= 9) {
                    if (22.5 * weight + 499 <= val) {
                        return PARAM_STATUS_DB;
                    } else {
                        return PARAM_STATUS_NDB;
                    }
                } else if (10 <= age && age <= 17) {
                    if (12.2 * weight + 746 <= val) {
                        return PARAM_STATUS_DB;
                    } else {
                        return PARAM_STATUS_NDB;
                    }
                } else if (18 <= age && age <= 29) {
                    if (14.7 * weight + 496 <= val) {
                        return PARAM_STATUS_DB;
                    } else {
                        return PARAM_STATUS_NDB;
                    }
                } else {
                    // Women 30 and over; e.g. weight 55 gives 8.7 × 55 + 820 = 1298.5, so val 1298
                    // gets 未达标.
                    if (8.7 * weight + 820 <= val) {
                        return PARAM_STATUS_DB;
                    } else {
                        return PARAM_STATUS_NDB;
                    }
                }
            }
        } else if (paramEName.equals(PARAM_E_NAME_PA)) { // 生理年龄
            // A difference from -3 to 3 inclusive is 正常. For example, val 28 with age 25 gives 3
            // (正常), while 29 gives 4 (警示).
            double ageDiff = val - this.age;
            // The other side works the same way: val 21 with age 25 gives −4, which is 年轻.
            if (ageDiff < -3) {
                return PARAM_STATUS_YOUNG;
            } else if (ageDiff > 3) {
                return PARAM_STATUS_WARN;
            } else {
                return PARAM_STATUS_NORMAL;
            }
        } else if (paramEName.equals(PARAM_E_NAME_SF)) { // 皮下脂肪率
            // Subcutaneous fat 标准 is 7 to under 15 for men and 11 to under 17 for women; a value
            // equal to the upper edge already gets 偏高.
            if (sex.equals("1")) { // 男
                if (val < 7) {
                    return PARAM_STATUS_LOW;
                } else if (val >= 15) {
                    return PARAM_STATUS_LITTLE_HEIGHT;
                } else {
                    return PARAM_STATUS_STANDARD;
                }
            } else { // 女
                if (val < 11) {
                    return PARAM_STATUS_LOW;
                } else if (val >= 17) {
                    return PARAM_STATUS_LITTLE_HEIGHT;
                } else {
                    return PARAM_STATUS_STANDARD;
                }
            }
        } else {
            // Any key outside the known set gets 标准 without val being looked at.
            return PARAM_STATUS_STANDARD;
        }
    }


        /***
         * 获取年龄
         *
         * @return
         */
        public int getAge() {
            return age;
        }

        public double getBmi() {
            return bmi;
        }

        /***
         * 获取参数英文名称
         *
         * @return
         */
        public String getParamEName() {
            return paramEName;
        }

        /***
         * 获取参数图标
         *
         * @return
         */
        public int getParamIc() {
            // Recomputed from paramEName and isBig on each call, so setBig and setParamEName
            // affect the next call; a null key throws on the first equals.
            String eName = getParamEName();
            if (eName.equals(ParamBean.PARAM_E_NAME_BFR)) { // 体脂率
                if (!isBig) {
                    return R.mipmap.ic_param_bfr_1;
                } else {
                    return R.mipmap.ic_param_bfr_2;
                }
            } else if (eName.equals(ParamBean.PARAM_E_NAME_BM)) { // 骨量
                if (!isBig) {
                    return R.mipmap.ic_param_bm_1;
                } else {
                    return R.mipmap.ic_param_bm_2;
                }
            } else if (eName.equals(ParamBean.PARAM_E_NAME_BMI)) {//BMI
                if (!isBig) {
                    return R.mipmap.ic_param_bmi_1;
                } else {
                    return R.mipmap.ic_param_bmi_2;
                }
            } else if (eName.equals(ParamBean.PARAM_E_NAME_PP)) { // 蛋白质
                if (!isBig) {
                    return R.mipmap.ic_param_pp_1;
                } else {
                    return R.mipmap.ic_param_pp_2;
                }
            } else if (eName.equals(ParamBean.PARAM_E_NAME_VFI)) { // 内脏脂肪
                if (!isBig) {
                    return R.mipmap.ic_param_vfr_1;
                } else {
                    return R.mipmap.ic_param_vfr_2;
                }
            } else if (eName.equals(ParamBean.PARAM_E_NAME_VWC)) { // 体水分
                if (!isBig) {
                    return R.mipmap.ic_param_vwc_1;
                } else {
                    return R.mipmap.ic_param_vwc_2;
                }
            } else if (eName.equals(ParamBean.PARAM_E_NAME_WT)) { // 体重
                if (!isBig) {
                    return R.mipmap.ic_param_weight_1;
                } else {
                    return R.mipmap.ic_param_weight_2;
                }
            } else if (eName.equals(ParamBean.PARAM_E_NAME_MR)) { // 肌肉率
                if (!isBig) {
                    return R.mipmap.ic_param_mr_1;
                } else {
                    return R.mipmap.ic_param_mr_2;
                }
            } else if (eName.equals(ParamBean.PARAM_E_NAME_BMR)) { // 基础代谢率
                if (!isBig) {
                    return R.mipmap.ic_param_bmr_1;
                } else {
                    return R.mipmap.ic_param_bmr_2;
                }
            } else if (eName.equals(ParamBean.PARAM_E_NAME_PA)) { // 生理年龄
                if (!isBig) {
                    // For this key the variants are swapped: the normal size returns the _2 image
                    // and the big size the _1 image.
                    return R.mipmap.img_param_pa_2;
                } else {
                    return R.mipmap.img_param_pa_1;
                }
            }else if(eName.equals(ParamBean.PARAM_E_NAME_SF)) { // 皮下脂肪率
                if(!isBig) {
                    return R.mipmap.ic_param_sf_1;
                } else {
                    return R.mipmap.ic_param_sf_2;
                }
            } else {
                // Keys outside the known set get this image whatever isBig is.
                return R.mipmap.ic_param_vwc;
            }
        }

        /***
         * 获取参数名称
         *
         * @return
         */
        public String getParamName() {
            return paramName;
        }

        /***
         * 获取参数简介
         *
         * @return
         */
        public String getParamSummary() {
            // Same key chain as getParamIc, returning the matching PS_ text.
            String eName = getParamEName();
            if (eName.equals(ParamBean.PARAM_E_NAME_BFR)) {
                return PS_BFR;
            } else if (eName.equals(ParamBean.PARAM_E_NAME_BM)) {
                return PS_BM;
            } else if (eName.equals(ParamBean.PARAM_E_NAME_BMI)) {
                return PS_BMI;
            } else if (eName.equals(ParamBean.PARAM_E_NAME_PP)) {
                return PS_PP;
            } else if (eName.equals(ParamBean.PARAM_E_NAME_VFI)) {
                return PS_VFI;
            } else if (eName.equals(ParamBean.PARAM_E_NAME_VWC)) {
                return PS_VWC;
            } else if (eName.equals(ParamBean.PARAM_E_NAME_WT)) {
                return PS_WEIGHT;
            } else if (eName.equals(ParamBean.PARAM_E_NAME_MR)) {
                return PS_MR;
            } else if (eName.equals(ParamBean.PARAM_E_NAME_BMR)) {
                return PS_BMR;
            } else if (eName.equals(ParamBean.PARAM_E_NAME_PA)) {
                return PS_PA;
            } else if (eName.equals(ParamBean.PARAM_E_NAME_SF)) {
                return PS_SF;
            } else {
                // Returned for any key outside the known set.
                return "未定义";
            }
        }

    /***
     * 获取参数值
     *
     * @return
     */
    public String getParamValue() {
        try {
            // Truncates toward zero to one decimal: "65.37" → 653.7 → 653 → 65.3, giving "65.3";
            // "-1.25" → -12.5 → -12 gives "-1.2".
            return "" + (int) (Float.parseFloat(paramValue) * 10) / 10f;
        } catch (Exception ex) {
        }
        // Reached when paramValue is null or not a number, so the display shows "0.0" instead of
        // failing.
        return "0.0";
    }

    public int getParamValueInt() {
        // Drops the fraction, e.g. "65.9" gives 65; unlike getParamValue, a null or non-numeric
        // value throws here.
        return (int) Float.parseFloat(paramValue);
    }

    /***
     * 获取性别
     *
     * @return
     */
    public String getSex() {
        return sex;
    }

    /***
     * 获取状态
     *
     * @return
     */
    public String getStatus() {
        // Recomputes from the current fields on every call, so setters for value, age, sex, weight
        // or bmi show up on the next call.
        double value = 0;
        try {
            // A null or non-numeric value leaves value at 0, which is then judged like a real
            // zero, e.g. 偏瘦 for BMI or 偏低 for body fat rate.
            value = Double.parseDouble(paramValue);
        } catch (Exception ex) {
        }
        return calParamStatus(value, getParamEName());
    }

    /***
     * 获取体重
     *
     * @return
     */
    public double getWeight() {
        return weight;
    }

    /***
     * 判断是否大图
     *
     * @return
     */
    public boolean isBig() {
        return isBig;
    }

    /***
     * 设置年龄
     *
     * @param age
     */
    public void setAge(int age) {
        // Shifts the body fat and BMR bands and the PhysicalAge baseline for the next getStatus
        // call.
        this.age = age;
    }

    /***
     * 设置是否大图
     *
     * @param big
     */
    public void setBig(boolean big) {
        // getParamIc reads this flag on each call, so the next call returns the other icon
        // variant.
        isBig = big;
    }

    /***
     * 设置bmi
     *
     * @param bmi
     */
    public void setBmi(double bmi) {
        this.bmi = bmi;
    }

    /***
     * 设置参数英文名称
     *
     * @param paramEName
     */
    public void setParamEName(String paramEName) {
        this.paramEName = paramEName;
    }

    /***
     * 设置参数图标
     *
     * @param paramIc
     */
    public void setParamIc(int paramIc) {
        this.paramIc = paramIc;
    }

    /***
     * 设置参数名称
     *
     * @param paramName
     */
    public void setParamName(String paramName) {
        this.paramName = paramName;
    }

    /***
     * 设置参数简介
     *
     * @param paramSummary
     */
    public void setParamSummary(String paramSummary) {
        this.paramSummary = paramSummary;
    }

    /***
     * 设置参数值
     *
     * @param paramValue
     */
    public void setParamValue(String paramValue) {
        this.paramValue = paramValue;
    }

    /***
     * 设置性别
     *
     * @param sex
     */
    public void setSex(String sex) {
        // Only "1" selects the male branches in the next getStatus call.
        this.sex = sex;
    }

    /***
     * 设置状态
     *
     * @param status
     */
    public void setStatus(String status) {
        this.status = status;
    }

    /***
     * 设置体重
     *
     * @param weight
     */
    public void setWeight(double weight) {
        // Changes the bone-mass band and the BMR target on the next getStatus call.
        this.weight = weight;
    }
}
