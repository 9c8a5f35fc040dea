package com.sytazo.anzorizketab;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytazo.items.Quote;
import com.sytazo.utils.AppStartup;
import com.sytazo.utils.UiHelper;

import java.util.ArrayList;

/**
 * The text quotes of extra arr paged from extra pos, with like and share for the shown quote.
 */
public class QuoteDetailsText extends AppCompatActivity {

    Toolbar toolbar;
    ViewPager viewPager;
    LinearLayout likeLayout;
    ImageView likeIcon;
    TextView likeText;
    Button shareButton;
    ArrayList<Quote> quotes;
    UiHelper uiHelper;
    AppStartup appStartup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quote_details_text);
        quotes = (ArrayList<Quote>) getIntent().getSerializableExtra("arr");
        uiHelper = new UiHelper(this);
        appStartup = new AppStartup(this);
        uiHelper.applyWindowTheme(getWindow());
        uiHelper.applyWindowSettings(getWindow());
        toolbar = findViewById(R.id.toolbar_quote_details_text);
        toolbar.setTitle(getString(R.string.quote_details_title));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        viewPager = findViewById(R.id.vp_quote_details_text);
        likeLayout = findViewById(R.id.ll_details_text_like);
        likeIcon = findViewById(R.id.iv_details_text_like);
        likeText = findViewById(R.id.tv_details_text_likes);
        shareButton = findViewById(R.id.button_details_text_share);

        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return quotes.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = getLayoutInflater().inflate(R.layout.layout_quote_details_text_page, container, false);
                ((TextView) page.findViewById(R.id.tv_details_text_quote)).setText(quotes.get(position).getText());
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showLikes(position);
            }
        });
        int pos = getIntent().getIntExtra("pos", 0);
        viewPager.setCurrentItem(pos);
        showLikes(pos);

        likeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QuoteDetailsImage.toggleLike(QuoteDetailsText.this, uiHelper, appStartup, "get_text_like", quotes.get(viewPager.getCurrentItem()), new Runnable() {
                    @Override
                    public void run() {
                        showLikes(viewPager.getCurrentItem());
                    }
                });
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // shared as the text lists share a quote
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_via));
                intent.putExtra(Intent.EXTRA_TEXT, quotes.get(viewPager.getCurrentItem()).getText() + "\n\n" + getString(R.string.app_name) + " - " + "https://play.google.com/store/apps/details?id=" + getPackageName());
                startActivity(Intent.createChooser(intent, getString(R.string.share_via)));
            }
        });
    }

    private void showLikes(int position) {
        Quote quote = quotes.get(position);
        likeText.setText(uiHelper.formatCount(Double.parseDouble(quote.getLikes())));
        likeIcon.setImageResource(quote.getLiked() ? R.mipmap.ic_like_grey_hover : R.mipmap.ic_like_grey);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
