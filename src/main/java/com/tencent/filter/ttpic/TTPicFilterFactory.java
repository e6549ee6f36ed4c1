/*
 * Maps an integer filter id to a new instance of the matching preset filter class, with a plain
 * pass-through BaseFilter for any id that has no case. Each call builds a fresh object, so callers
 * do not share filter state between results.
 */
package com.tencent.filter.ttpic;

import com.tencent.filter.BaseFilter;
import com.tencent.filter.GLSLRender;

public class TTPicFilterFactory
{

    /**
     * Returns a newly constructed filter for each call, so two calls with the same id give two
     * independent objects whose parameters can be changed separately. The method never returns
     * null for unknown ids, because those fall through to the default pass-through filter.
     */
    public static BaseFilter creatFilterById(int type)
    {
        BaseFilter filter;
        switch (type)
        {
        // Ids 200 and 201 both map to the same class and differ only in the constructor argument:
        // 200 uses the no-argument constructor and 201 passes 1.
        case 200:
        	filter=new ShiShangSHFilter();
        	break;
        case 201:
        	filter=new ShiShangSHFilter(1);
        	break;
        // Ids 202 and 203 have no case of their own, so they reach the default branch and yield a
        // pass-through filter.
        case 204:
        	filter=new FenFilter();
        	break;
        case 205:
        	filter=new FuGuHuangFilter();
        	break;
        case 206:
        	filter=new GaoGuangLanZiFilter();
        	break;
        case 207:
        	filter=new BlackWhiteFilter();
        	break;
        case 208:
        	filter=new HuaiJiuFilter();
        	break;
        case 209:
        	filter=new JiaoPianFilter();
        	break;
        case 210:
        	filter=new LanFilter();
        	break;
        case 211:	
        	filter=new LanTuiSeFilter();
        	break;
        case 212:	
        	filter=new MoLvFilter();
        	break;
        case 213:	
        	filter=new NuanHuangFilter();
        	break;
        // Id 214 has no case, so a request for it yields the pass-through default rather than a
        // preset.
        case 215:	
        	filter=new Fen2Filter();
        	break;
        case 216:
        	filter=new BlackWhite2Filter();
        	break;
        case 217:
        	filter=new Drama2Filter();
        	break;
        // Ids 218 and 221 also have no case and fall through to the default pass-through filter.
        case 219:
        	filter=new FuGuFilter();
        	break;
        case 220:
        	filter = new BlackWhite3Filter();
        	break;
        case 222:
        	filter = new SnowFilter();
        	break;
        case 223:
        	filter=new GaoLengFilter();
        	break;
        case 224:
        	filter=new BeautysRealAutoFilter();
        	break;	
        case 225:
        	filter=new BlurHighRealFilter();
        	break;	
        case 226:
        	filter=new BlackWhite4Filter();
        	break;
        case 227:
        	filter=new MenghuanFilter();
        	break;
        case 228:
        	filter=new NaichaFilter();
        	break;
        case 229:
        	filter=new SenlinFilter();
        	break;
        case 230:
        	filter=new FaceBeautyAutoFilter();
        	break;	
        // Id 231 has no case and also yields the default; from 232 through 284 every id has its
        // own case.
        case 232:
        	filter=new JingWuFilter();
        	break;	
        case 233:
        	filter=new MeishiFilter();
        	break;	
        case 234:
        	filter=new FengJngFilter();
        	break;	
        case 235:
        	filter=new AutoLevelFilter();
        	break;	
        case 236:
        	filter=new PtuLinjiaFilter();
        	break;	
        case 237:
        	filter=new PtuLengMeiRenFilter();
        	break;	
        case 238:
        	filter=new PtuShiGuangRenFilter();
        	break;
        case 239:
        	filter=new PtuShiShang2RenFilter();
        	break;
        case 240:
        	filter=new PtuWenYiFanFilter();
        	break;
        case 241:
        	filter=new PtuQingCongFilter();
        	break;
        case 242:
        	filter=new QuanMinYIngDiFilter();
        	break;
        case 243:
        	filter=new ThreeDFilter();
        	break;	
        case 244:
        	filter=new RichRedFilter();
        	break;	
        case 245:
        	filter=new LightWhiteFilter();
        	break;	
        case 246:
        	filter=new FairyTaleFilter();
        	break;	
        case 247:
        	filter=new NextDoorFilter();
        	break;	
        case 248:
        	filter=new ThursdayFilter();
        	break;	
        case 249:
        	filter=new RichBlueFilter();
        	break;	
        case 250:
        	filter=new RichYellowFilter();
        	break;	
        case 251:
        	filter=new MilkGreenFilter();
        	break;	
        case 252:
        	filter=new LightGreenFilter();
        	break;	
        case 253:
        	filter=new OkinawaFilter();
        	break;	
        case 254:
        	filter=new LightRedFilter();
        	break;	
        case 255:
        	filter=new OceanFilter();
        	break;	
        case 256:
        	filter=new YoungFilter();
        	break;	
        case 257:
        	filter=new TokyoFilter();
        	break;	
        case 258:
        	filter=new SapporoFilter();
        	break;
        case 259:
        	filter=new MedSeaFilter();
        	break;
        case 260:
        	filter=new GradientPurpleYellowFilter();
        	break;
        case 261:
        	filter=new GradientAndyWarholCowFilter();
        	break;
        case 262:
        	filter=new GradientGlareFondDreamFilter();
        	break;
        case 263:
        	filter=new GradientGlareFashionFilter();
        	break;
        case 264:
        	filter=new MilkCoffeeFilter();
        	break;
        case 265:
        	filter=new MilkBlueFilter();
        	break;
        case 266:
        	filter=new LollyFilter();
        	break;	
        case 267:
        	filter=new LipNewFilter();
        	break;
        case 268:
        	filter=new BlackWhiteZIPAIFilter();
        	break;	
        case 269:
        	filter=new CoffeeFilter();
        	break;	
        case 270:
        	filter=new TeaMilkFilter();
        	break;	
        case 271:
        	filter=new LightFilter();
        	break;	
        case 272:
        	filter=new TianMeiZiPaiFilter();
        	break;	
        case 273:
        	filter=new MapleRedFilter();
        	break;	
        case 274:
        	filter=new DarkCornerPtuFilter();
        	break;	
        case 275:
        	filter=new ImageAutoLevelGPUFilter();
        	break;
        case 276:
        	filter=new GPUImageLookupFilter();
        	break;
        case 277:
        	filter=new TransMeiWeiFilter();
        	break;	
        case 278:
        	filter=new TransXingYeFilter();
        	break;
        case 279:
        	filter=new TransRouHeFilter();
        	break;	
        case 280:
        	filter=new TransXinXianFilter();
        	break;
        case 281:
        	filter=new TransKongChengFilter();
        	break;
        case 282:
        	filter=new BaiXiFilter();
        	break;	
        case 283:
        	filter=new HongYunFilter();
        	break;
        case 284:
        	filter=new QingLiangFilter();
        	break;		
        // Covers every id below 200, above 284, and the unused ids 202, 203, 214, 218, 221 and
        // 231. The result is a BaseFilter built with FILTER_SHADER_NONE, the same shader the HDR
        // chain uses for its pass-through stages, so a caller can apply it like any preset without
        // a null check.
        default:
        	filter=new BaseFilter(GLSLRender.FILTER_SHADER_NONE);
        	break;
        }

        // The switch assigns filter in every branch, including default, so it is always set when
        // the method returns here.
        return filter;
    }

}
