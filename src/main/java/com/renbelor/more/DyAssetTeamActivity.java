/*
 * Shows a fixed, hard-coded roster of team profiles in a list screen. onCreate inflates the
 * layout, init looks up the back button and list view, getDyAssetTeam builds the member list in
 * memory, and an adapter hands that list to the list view. init has to run before the adapter is
 * attached, because lv_team stays null until then. No data is loaded from outside, and the roster
 * is rebuilt each time the activity is created.
 */
package com.renbelor.more;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.renbelor.R;
import com.renbelor.adapt.DyAssetTeamListViewAdapter;
import com.renbelor.model.DyAssetMember;

import java.util.ArrayList;
import java.util.List;

public class DyAssetTeamActivity extends Activity {

    /**
     * Assigned in init; null until init runs.
     */
    private Button btn_back;

    /**
     * Also assigned in init, and used in onCreate only after init has returned.
     */
    private ListView lv_team;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before init, because findViewById searches the layout inflated here; without
        // it the lookups return null and the setOnClickListener call in init would throw.
        setContentView(R.layout.dy_asset_team);
        init();
        // The list is built fresh for this adapter, and the activity keeps no field referring to
        // it.
        DyAssetTeamListViewAdapter adapter = new DyAssetTeamListViewAdapter(this, getDyAssetTeam());
        lv_team.setAdapter(adapter);
    }

    private void init() {
        btn_back = (Button) findViewById(R.id.btn_back);
        // The listener only closes this screen, returning to whatever activity is below it on the
        // back stack; no result is set.
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Qualified with the outer class because a bare this inside the anonymous listener
                // would refer to the listener, not the activity.
                DyAssetTeamActivity.this.finish();
            }
        });

        lv_team = (ListView) findViewById(R.id.lv_team);
    }

    /**
     * Builds and returns a new list of 14 members, each filled through the same four setters:
     * name, position, education and career history. The education and career texts include their
     * own bracketed label prefixes inside the strings.
     */
    private List<DyAssetMember> getDyAssetTeam() {
        // ArrayList keeps insertion order, so rows appear in the order of the add calls below.
        List<DyAssetMember> team = new ArrayList<DyAssetMember>();
        // Each entry is a separate object; reusing one instance would leave every list slot
        // pointing at the same member with the last values set.
        DyAssetMember member = new DyAssetMember();
        member.setName("林书瑶");
        member.setPosition("国内业务部经理,高级宏观策略研究员");
        member.setEducate("【教育背景】：北京大学汇丰商学院西方经济学硕士、香港大学金融学硕士。具有证券从业资格、通过CPA资格考试。");
        member.setCurriculum_vitae("【职业履历】：林女士具有扎实的专业背景及丰富的实践经验，两年以上行业研究和创投经历，熟悉资本市场运作，并具备较强的风险识别、控制管理能力，和敏锐的市场投资机会洞察力。曾就职于国元投证券研究部、深圳市天一金仪投资管理有限公司投行部、深圳市鹏元资信评级有限公司债券评级部。");
        team.add(member);
        DyAssetMember xp = new DyAssetMember();
        xp.setName("陈雨");
        xp.setPosition("财富管理部经理,高级商品研究员");
        xp.setEducate("【教育背景】：北京大学汇丰商学院经济学硕士，香港大学工商管理学院金融学硕士，北京交通大学土木工程学学士。");
        xp.setCurriculum_vitae("【职业履历】：原方圆管理有限公司证券研究部助理研究员，友邦保险资产管理部助理，瑞士信贷证券研究部助理研究员，中国银行深圳分行公司金融部和个人金融部助理。工作出色，具有很强的管理及领导能力，在她的带领下，公司资产管理部门业绩优秀。");
        team.add(xp);
        DyAssetMember dany = new DyAssetMember();
        dany.setName("周明");
        dany.setPosition("流程控制部经理,宏观策略高级研究员,大宗商品高级研究员");
        dany.setEducate("【教育背景】：暨南大学金融学硕士，暨南大学金融理财协会主席。");
        dany.setCurriculum_vitae("【职业履历】：曾在广发证券发展研究中心从事有色金属、建筑工程等行业研究，具有4年资本市场实战经验，对宏观经济研判与行业板块轮动有独到见解。");
        team.add(dany);
        // Position strings may hold several comma-separated roles in one value rather than
        // separate fields.
        DyAssetMember assets = new DyAssetMember();
        assets.setName("孙立");
        assets.setPosition("国内业务部,金融、机械行业研究员");
        assets.setEducate("【教育背景】：暨南大学金融硕士，具有扎实的理论功底和丰富的投资经验。");
        assets.setCurriculum_vitae("【职业履历】：曾任国泰君安证券公司投资顾问助理、广发期货研究所金属组助理研究员、久银投资基金管理公司助理研究员。");
        team.add(assets);
        DyAssetMember yumiko = new DyAssetMember();
        yumiko.setName("黄亮");
        yumiko.setPosition("国内业务部,煤炭、有色行业研究员");
        yumiko.setEducate("【教育背景】：北京大学汇丰商学院西方经济学硕士，香港大学经济及工商管理学院金融学硕士，对外经济贸易大学保险学院金融学学士。");
        yumiko.setCurriculum_vitae("【职业履历】：原国信证券综合部助理研究员。");
        team.add(yumiko);
        DyAssetMember robert = new DyAssetMember();
        robert.setName("高静");
        robert.setPosition("资产管理部,医药、化工行业研究员");
        robert.setEducate("【教育背景】：北京大学汇丰商学院西方经济学硕士，香港大学经济及工商管理学院金融学硕士，北京大学生命科学学院理学硕士，北京大学国家发展研究院经济学学士。");
        robert.setCurriculum_vitae("【职业履历】：曾就职于东胜创新生物科技有限公司供应商管理部，主要从事市场医药公司和器材方面的市场分析与策划。熟悉医药行业上市公司，了解行业景气规律，具有很强的市场敏感性。");
        team.add(robert);
        DyAssetMember caroline = new DyAssetMember();
        caroline.setName("罗佳");
        caroline.setPosition("资产管理部,可选消费行业研究员");
        caroline.setEducate("【教育背景】：北京大学汇丰商学院西方经济学硕士，香港大学经济及工商管理学院金融学硕士，北京大学生命科学学院理学硕士，北京大学国家发展研究院经济学学士。");
        caroline.setCurriculum_vitae("【职业履历】：原招商证券研究部医药研究小组助理研究员。");
        team.add(caroline);
        DyAssetMember georgio = new DyAssetMember();
        georgio.setName("韩磊");
        georgio.setPosition("资产管理部,公共事业、交运行业研究员");
        georgio.setEducate("【教育背景】：暨南大学经济学院金融学硕士，山东农业大学经管学院国际经济与贸易专业学士。");
        georgio.setCurriculum_vitae("【职业履历】：原久银投资基金管理有限公司渠道经理，鲁证期货有限公司投资顾问。");
        team.add(georgio);
        DyAssetMember remy = new DyAssetMember();
        remy.setName("唐丽");
        remy.setPosition("海外业务部经理,高级宏观策略研究员");
        // This education entry is much longer than the others; the string is stored whole, with no
        // trimming or splitting.
        remy.setEducate("【教育背景】：北京大学汇丰商学院管理学硕士，香港大学经济及工商管理学院金融学硕士，北京大学国际关系学院法学学士，北京大学汇丰商学院西方经济学硕士，本科期间到丹麦哥本哈根大学-DIS项目交流学习国际商业和经济课程。在校期间曾担任北京大学咨询管理协会副主席，创立亚太地区企业家精神协会-深圳分会。获得北京大学年度社会工作奖、明德奖学金、南峰奖学金、优秀本科毕业论文奖等奖励。");
        remy.setCurriculum_vitae("【职业履历】：唐女士在金融、咨询和实业方面有丰富的知识沉淀。曾在美国花旗银行、英国欧睿（中国）信息咨询和韩国LG chem投资公司有工作和项目经历。");
        team.add(remy);
        DyAssetMember qset9 = new DyAssetMember();
        qset9.setName("曹敏");
        qset9.setPosition("论文研究中心主任,高级量化研究员,欧美市场研究员");
        qset9.setEducate("【教育背景】：北京大学汇丰商学院西方经济学硕士、北京大学光华管理学院工商管理学士、香港大学金融学硕士、德国法兰克福欧洲商学院金融学、CFA金融分析师。");
        qset9.setCurriculum_vitae("【职业履历】：具备扎实的行业背景，多年行业研究和证券投资经验，熟悉资本市场特征，具备较强的估值能力、分析能力，并具备敏锐的洞察能力和风险管理意识。先后就职于招商银行深圳南山支行、北京国富纵横咨询管理有限公司。");
        team.add(qset9);
        DyAssetMember wasinameia = new DyAssetMember();
        wasinameia.setName("冯刚");
        wasinameia.setPosition("海外业务部,亚太市场研究员");
        wasinameia.setEducate("【教育背景】：中南财经政法大学经济史硕士，湖北教育学院电子信息科学与技术学士。");
        wasinameia.setCurriculum_vitae("【职业履历】：曾就职于中国平安财产险深圳分公司核保部、理赔部，国信证券武汉京汉大道营业部、交易管理部、研究部、市场部，华工安鼎科技有限责任公司项目经理助理。");
        team.add(wasinameia);
        DyAssetMember sabina = new DyAssetMember();
        sabina.setName("沈雪");
        sabina.setPosition("资产管理部,新兴市场研究员");
        sabina.setEducate("【教育背景】：北京大学汇丰商学院经济学硕士，香港大学工商管理专业金融学硕士。北京大学国际关系学院法学、经济学双学士。在校期间任汇丰商学院研究助理。");
        sabina.setCurriculum_vitae("【职业履历】：曾就职于北大青鸟软通信息技术有限公司人事行政助理、世纪明德教育科技有限公司骨干协调员。具备较强独立分析问题与解决问题能力，熟悉欧美、亚洲主要国家历史，能够从史学角度解读经济现象。");
        team.add(sabina);
        DyAssetMember james = new DyAssetMember();
        james.setName("邓涛");
        james.setPosition("资产管理部,拉美市场研究员");
        james.setEducate("【教育背景】：北京大学汇丰商学院西方经济学硕士，香港大学经济及工商管理学院金融学硕士，北京大学经济学院经济学学士。");
        james.setCurriculum_vitae("【职业履历】：原中国银行深圳市分行金融机构部助理研究员，法国沛丰小额信贷公司金融分析员。");
        team.add(james);
        // Final entry; adding a member means another construct, four setters and an add before the
        // return.
        DyAssetMember venture = new DyAssetMember();
        venture.setName("彭飞");
        venture.setPosition("海外业务部,量化投资研究员");
        venture.setEducate("【教育背景】：香港大学经济及管理学院金融学硕士，北京大学汇丰商学院经济学硕士，清华大学数理基础科学学士。");
        venture.setCurriculum_vitae("【职业履历】：曾任职于中国综合开发研究院、德勤华永会计税务所企业风险控制部。擅长量化投资分析以及程序化交易模块的研究与开发。");
        team.add(venture);
        // Returns the populated list; a new list is built on every call.
        return team;
    }


}
